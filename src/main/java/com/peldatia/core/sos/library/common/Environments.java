package com.peldatia.core.sos.library.common;

import com.peldatia.core.sos.library.model.Environment;

/**
 * The environments the library knows by name. RELEASE takes its upload server from the GeoIP
 * lookup (its own udServer is never read); other environments are built by the caller with the
 * servers they point at.
 */
public final class Environments {
    public static final Environment RELEASE =
            new Environment("RELEASE", "KR", "ud.example", "video-ud.example", "video-nexus.example");

    private Environments() {
    }
}
