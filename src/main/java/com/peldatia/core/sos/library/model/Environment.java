/*
 * Holds the settings of one environment the library runs in: a name, a country code, a server
 * address and, optionally, two video upload server addresses. The values are fixed by a
 * constructor, since there are no setters, and are read back through getters.
 */
package com.peldatia.core.sos.library.model;

import java.io.Serializable;

/**
 * SOS 라이브러리가 동작하는 환경과 관련된 정보를 가지고 있는 model class
 * <p>
 * 환경 이름(name), 국가 코드(countryCode), UD 서버 주소(udServer)와
 * 동영상 업로드에 사용되는 서버 주소(videoUdServer, videoNexusServer)를 가진다.
 * </p>
 */
public class Environment implements Serializable {

    private String name;

    private String countryCode;

    private String udServer;

    private String videoUdServer;

    private String videoNexusServer;

    /**
     * Leaves both video server addresses null, so their getters return null for an environment
     * built this way.
     */
    public Environment(String name, String countryCode, String udServer) {
        this.name = name;
        this.countryCode = countryCode;
        this.udServer = udServer;
    }

    public Environment(String name, String countryCode, String udServer, String videoUdServer, String videoNexusServer) {
        this.name = name;
        this.countryCode = countryCode;
        this.udServer = udServer;
        this.videoUdServer = videoUdServer;
        this.videoNexusServer = videoNexusServer;
    }

    public String getName() {
        return name;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getUdServer() {
        return udServer;
    }

    public String getVideoUdServer() {
        return videoUdServer;
    }

    public String getVideoNexusServer() {
        return videoNexusServer;
    }

    @Override
    public String toString() {
        // Prints name, countryCode and udServer only; the two video addresses are not part of the
        // text.
        return Environment.class.getSimpleName() + "{" +
                "name=" + name +
                ", countryCode=" + countryCode +
                ", udServer=" + udServer +
                "}";
    }
}
