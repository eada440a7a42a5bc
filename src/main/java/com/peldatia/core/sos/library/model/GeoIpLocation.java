package com.peldatia.core.sos.library.model;

import java.util.Objects;

/**
 * IP기반으로 얻어온 Geo 정보 중 SosClient 에서 사용하는 정보 만 담고있는 Model class
 */
public class GeoIpLocation {

    // Geo IP 요청의 기준이 되는 IP 주소
    private String ipAddr    = "127.0.0.1";

    // Geo IP 로 조회한 국가 코드
    private String countryCode = "KR";

    // Geo IP 로 조회한 해당 국가에서 사용해야 하는 UD 서버 주소
    private String udServer  = "ud.example";

    // Geo IP 정보에 대한 만료 시간 (millisecond)
    private long expiryTimeInMillis = 3600000L;

    public String getIpAddr() {
        return ipAddr;
    }

    public void setIpAddr(String ipAddr) {
        this.ipAddr = ipAddr;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getUdServer() {
        return udServer;
    }

    public void setUdServer(String udServer) {
        this.udServer = udServer;
    }

    /**
     * The default of 3600000 ms is one hour.
     */
    public long getExpiryTimeInMillis() {
        return expiryTimeInMillis;
    }

    public void setExpiryTimeInMillis(long expiryTimeInMillis) {
        this.expiryTimeInMillis = expiryTimeInMillis;
    }

    /**
     * All four fields must match. This object's ipAddr, countryCode and udServer must be non-null,
     * since a null stored through a setter throws NullPointerException here. A null field on the
     * other object only makes the result false.
     */
    @Override public boolean equals(Object obj) {
        boolean equal = false;
        if (obj != null) {
            if (this == obj) {
                equal = true;
            } else if (getClass() == obj.getClass()) {
                equal = this.ipAddr.equals(((GeoIpLocation)obj).ipAddr)
                        && this.countryCode.equals(((GeoIpLocation)obj).countryCode)
                        && this.udServer.equals(((GeoIpLocation)obj).udServer)
                        && this.expiryTimeInMillis == ((GeoIpLocation)obj).expiryTimeInMillis;
            }
        }
        return equal;
    }

    /**
     * Built from the same four fields as equals, so equal locations hash alike.
     */
    @Override public int hashCode() {
        return Objects.hash(ipAddr, countryCode, udServer, expiryTimeInMillis);
    }

    @Override public String toString() {
        return GeoIpLocation.class.getSimpleName() + "{" +
                "ipAddr=" + ipAddr +
                ", countryCode=" + countryCode +
                ", udServer=" + udServer +
                ", expiryTimeInMillis=" + expiryTimeInMillis + "}";
    }
}
