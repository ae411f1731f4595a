package org.readium.sdk.android.launcher;

import java.util.HashMap;

import org.readium.sdk.android.Container;

/**
 * Keeps the opened containers by their native pointer, so screens can hand a book on as the
 * "container_id" long extra.
 */
public class ContainerHolder extends HashMap<Long, Container> {

    private static final ContainerHolder INSTANCE = new ContainerHolder();

    private ContainerHolder() {
    }

    public static ContainerHolder getInstance() {
        return INSTANCE;
    }
}
