package com.velvelor.cameleon;

import java.util.Enumeration;
import java.util.Hashtable;

import unnamed.Component;
import unnamed.Task;
import unnamed.DocumentLoader;
import unnamed.NavigableApplication;

/**
 * Loads one application, or a part of one, from the base URL at the current screen size. For
 * remote loads it reports the outcome.
 */
final class AppLoadTask implements Task {
    private final String appName;
    private final boolean createScreen;
    private final int partIndex;
    private final NavigableApplication parentApp;
    private final boolean mapElements, keepLoaded, replaceMode;
    private CameleonMIDlet midlet;

    AppLoadTask(CameleonMIDlet m, String an, boolean cs, int pi,
            NavigableApplication pa, boolean me, boolean kl, boolean rm) {
        midlet = m;
        appName = an;
        createScreen = cs;
        partIndex = pi;
        parentApp = pa;
        mapElements = me;
        keepLoaded = kl;
        replaceMode = rm;
    }

    public final String describe() {
        return "App ld task [" + appName + "]";
    }

    /**
     * Does the whole load synchronously. On any exception a remote load reports "ERROR" with the
     * exception class and message, and the exception is rethrown.
     */
    public final void run() {
        DocumentLoader dl = null;
        Enumeration en;

        try {
            // The client id is fetched before the loader is built, since DocumentLoader receives
            // it.
            if (createScreen & CameleonMIDlet.getClientId(midlet) == null) {
                CameleonMIDlet.loadClientId(midlet);
            }

            int screenWidth = (CameleonMIDlet.getScreen(midlet).getWidth());
            int screenHeight = (CameleonMIDlet.getScreen(midlet).getHeight());
            DebugLog.log("  got screen size: " +
                    screenWidth + "x" + screenHeight);
            dl = new DocumentLoader(CameleonMIDlet.getBaseUrl(midlet),
                    screenWidth, screenHeight,
                    CameleonMIDlet.getClientId(midlet));

            // partIndex 0 loads a root app. Any other value names the component of parentApp a
            // part is loaded for, so parentApp must then be non-null.
            if (partIndex == 0) {
                // root
                NavigableApplication docmod;

                if (parentApp != null) {
                    docmod = parentApp;
                } else {
                    docmod = CameleonMIDlet.getDocumentModel(midlet);
                }

                DebugLog.log("Loading root app: " + appName);

                // In state 3 the current screen is snapshotted so the canvas has an image to show
                // instead of the splash while loading.
                if (docmod.getState() == 3) {
                    CameleonMIDlet.getScreen(midlet).refreshFrame();
                }

                docmod.reset();
                // The cache is cleared before every root load. keepLoaded apps are added again
                // below.
                CameleonMIDlet.getBooleanCache(midlet).clear();
                docmod.setName(appName);

                dl.load(docmod, appName, mapElements, keepLoaded,
                        CameleonMIDlet.getScreen(midlet).createProgressReporter());

                DebugLog.log("Application loaded");

                if (mapElements) {
                    DebugLog.log("Loading element mappings ...");
                    docmod.setLazyComponentMap(
                            CameleonMIDlet.readCmap(midlet, appName));
                }
            } else {
                String parentName = parentApp.getName();
                NavigableApplication partldr;
                DebugLog.log("Loading part " + appName + " of " +
                        parentName + " ...");

                Component pivot = parentApp.findById(partIndex);
                System.out.println("removing target component from history: " +
                        pivot);

                if (pivot != null) {
                    parentApp.removeFromHistory(pivot);
                }

                if (parentApp.getState() == 3) {
                    CameleonMIDlet.getScreen(midlet).refreshFrame();
                }

                // replaceMode loads the part into parentApp itself and saves the partIndex to
                // appName mapping. Otherwise a new app is created and put on screen.
                if (replaceMode) {
                    DebugLog.log("replacing " + partIndex + " with " + appName);
                    dl.loadPart(parentApp, appName, true, mapElements,
                            keepLoaded,
                            CameleonMIDlet.getScreen(midlet).createProgressReporter());

                    Component sc = dl.getRoot();
                    System.out.println("start component: " + sc + " in " +
                            parentApp);
                    parentApp.showComponent(sc, false, false);

                    DebugLog.log("saving mapping for \"" + parentName + "\": " +
                            partIndex + " -> " + appName);
                    CameleonMIDlet.saveCmap(midlet, parentName, partIndex, appName);

                    // sc is dereferenced here, so loadPart must leave a root component.
                    parentApp.mapActionId(partIndex, sc.getId());
                } else {
                    partldr = new NavigableApplication(midlet,
                            CameleonMIDlet.getScreen(midlet));
                    partldr.reset();
                    CameleonMIDlet.getScreen(midlet).detachApp();
                    CameleonMIDlet.getScreen(midlet).switchApp(partldr);
                    partldr.setName(appName);

                    dl.load(partldr, appName, mapElements, keepLoaded,
                            CameleonMIDlet.getScreen(midlet).createProgressReporter());

                    DebugLog.log("Application part loaded");

                    if (mapElements) {
                        DebugLog.log("Loading element amppings ...");
                        Hashtable mapIndex;

                        if ((mapIndex = CameleonMIDlet.readCmap(midlet, appName)) != null &&
                                mapIndex.size() > 0) {
                            Integer mkey;
                            String mapval;
                            en = mapIndex.keys();

                            while (en.hasMoreElements()) {
                                partldr.setState(2);
                                mkey = (Integer) en.nextElement();
                                mapval = (String) mapIndex.get(mkey);

                                int compIndex = dl.loadPart(partldr, mapval,
                                        false, mapElements, keepLoaded,
                                        CameleonMIDlet.getScreen(midlet).createProgressReporter());

                                System.out.println("loaded mapped element " +
                                        mkey + " -> " + compIndex + " (" +
                                        mapval + ")");

                                // Only positive indexes become action mappings; other results are
                                // just printed.
                                if (compIndex > 0) {
                                    partldr.setActionMapping(mkey, compIndex);
                                }
                            }
                        }
                    }

                    partldr.setParentApp(parentApp);
                }
            }

            // keepLoaded apps are marked in the boolean cache under their name.
            if (keepLoaded) {
                CameleonMIDlet.getBooleanCache(midlet).put(appName, Boolean.TRUE);
            }

            CameleonMIDlet.getScreen(midlet).repaint();

            // Local loads report nothing.
            if (!dl.isLocal()) {
                CameleonMIDlet.reportStatus(midlet, dl.getRemoteId(), "OK");
            }
        } catch (Exception e) {
            // dl is still null when the failure comes before the loader is built, and then nothing
            // is reported.
            if (dl != null && !dl.isLocal()) {
                CameleonMIDlet.reportStatus(midlet, dl.getRemoteId(), "ERROR: " +
                        e.getClass() + ": " + e.getMessage());
            }

            throw e;
        }
    }
}
