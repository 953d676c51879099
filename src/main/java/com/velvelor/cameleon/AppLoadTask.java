/*
 * Loads an application document through a DocumentLoader and puts it on the shared canvas, either
 * as a root app or as a part of an existing app. run fetches the client id if required, then
 * builds the loader from the base URL, screen size and client id. It then takes one of three
 * paths: reload the root model or parentApp, load a part into parentApp in place, or load the part
 * as a separate app that becomes current. Afterwards it may mark the app in the boolean cache and
 * repaints. For a non-local document it reports OK or the error under the loader's remote id, and
 * errors are rethrown.
 */
package com.velvelor.cameleon;

import java.util.Enumeration;
import java.util.Hashtable;

import unnamed.Component;
import unnamed.Task;
import unnamed.DocumentLoader;
import unnamed.NavigableApplication;

final class AppLoadTask implements Task {
    private final String appName;
    private final boolean requireClientId;
    private final int partId;
    private final NavigableApplication parentApp;
    /**
     * useCache and storeInCache go to every load call; useCache also makes run read back the saved
     * component map, and replaceMode chooses in-place part loading.
     */
    private final boolean useCache, storeInCache, replaceMode;
    private CameleonMIDlet midlet;

    AppLoadTask(CameleonMIDlet midlet, String appName, boolean requireClientId, int partId,
            NavigableApplication parentApp, boolean useCache, boolean storeInCache, boolean replaceMode) {
        this.midlet = midlet;
        this.appName = appName;
        this.requireClientId = requireClientId;
        this.partId = partId;
        this.parentApp = parentApp;
        this.useCache = useCache;
        this.storeInCache = storeInCache;
        this.replaceMode = replaceMode;
    }

    public final String describe() {
        return "App ld task [" + appName + "]";
    }

    public final void run() {
        DocumentLoader dl = null;
        Enumeration en;

        try {
            // The client id is fetched first because it is passed into the DocumentLoader
            // constructor.
            if (requireClientId & CameleonMIDlet.getClientId(midlet) == null) {
                CameleonMIDlet.loadClientId(midlet);
            }

            int screenWidth = (CameleonMIDlet.getScreen(midlet).getWidth());
            int screenHeight = (CameleonMIDlet.getScreen(midlet).getHeight());
            DebugLog.log("  got screen size: " +
                    screenWidth + "x" + screenHeight);
            dl = new DocumentLoader(CameleonMIDlet.getBaseUrl(midlet),
                    screenWidth, screenHeight,
                    CameleonMIDlet.getClientId(midlet));

            // partId 0 loads a root app. Any other value names the component of parentApp a
            // part is loaded for, so parentApp must then be non-null.
            if (partId == 0) {
                // root
                NavigableApplication docmod;

                // A given parentApp is reloaded as root in place of the midlet's document model.
                if (parentApp != null) {
                    docmod = parentApp;
                } else {
                    docmod = CameleonMIDlet.getDocumentModel(midlet);
                }

                DebugLog.log("Loading root app: " + appName);

                // State 3 is a fully painted app; the snapshot lets AppCanvas keep showing that
                // picture if the reset model reports state 0 or 1 while loading.
                if (docmod.getState() == 3) {
                    CameleonMIDlet.getScreen(midlet).refreshFrame();
                }

                docmod.reset();
                // The cache is cleared before every root load. storeInCache apps are added again
                // below.
                CameleonMIDlet.getBooleanCache(midlet).clear();
                docmod.setName(appName);

                dl.load(docmod, appName, useCache, storeInCache,
                        CameleonMIDlet.getScreen(midlet).createProgressReporter());

                DebugLog.log("Application loaded");

                if (useCache) {
                    DebugLog.log("Loading element mappings ...");
                    // Hands the map that readCmap returns for appName to the model, which holds
                    // part mappings saved earlier through saveCmap.
                    docmod.setLazyComponentMap(
                            CameleonMIDlet.readCmap(midlet, appName));
                }
            } else {
                String parentName = parentApp.getName();
                NavigableApplication partApp;
                DebugLog.log("Loading part " + appName + " of " +
                        parentName + " ...");

                // Drops the component being replaced from parentApp's history; findById may return
                // null, and then nothing is removed.
                Component target = parentApp.findById(partId);
                System.out.println("removing target component from history: " +
                        target);

                if (target != null) {
                    parentApp.removeFromHistory(target);
                }

                if (parentApp.getState() == 3) {
                    CameleonMIDlet.getScreen(midlet).refreshFrame();
                }

                // replaceMode loads the part into parentApp itself and saves the partId to
                // appName mapping. Otherwise a new app is created and put on screen.
                if (replaceMode) {
                    DebugLog.log("replacing " + partId + " with " + appName);
                    dl.loadPart(parentApp, appName, true, useCache,
                            storeInCache,
                            CameleonMIDlet.getScreen(midlet).createProgressReporter());

                    // The loader's root after loadPart becomes the shown component, and its id is
                    // then mapped to partId in parentApp.
                    Component sc = dl.getRoot();
                    System.out.println("start component: " + sc + " in " +
                            parentApp);
                    parentApp.showComponent(sc, false, false);

                    DebugLog.log("saving mapping for \"" + parentName + "\": " +
                            partId + " -> " + appName);
                    // Stored under parentName, so a later root load of that app with useCache gets
                    // partId -> appName back through readCmap.
                    CameleonMIDlet.saveCmap(midlet, parentName, partId, appName);

                    parentApp.mapActionId(partId, sc.getId());
                } else {
                    // The new app is created, reset and made current before loading, so the canvas
                    // paints its loading states and progress during dl.load.
                    partApp = new NavigableApplication(midlet,
                            CameleonMIDlet.getScreen(midlet));
                    partApp.reset();
                    CameleonMIDlet.getScreen(midlet).detachApp();
                    CameleonMIDlet.getScreen(midlet).switchApp(partApp);
                    partApp.setName(appName);

                    dl.load(partApp, appName, useCache, storeInCache,
                            CameleonMIDlet.getScreen(midlet).createProgressReporter());

                    DebugLog.log("Application part loaded");

                    if (useCache) {
                        DebugLog.log("Loading element amppings ...");
                        Hashtable mapIndex;

                        // Parts saved in this app's component map are loaded right away: each
                        // mapped name goes through loadPart into partApp, and an index above 0 is
                        // bound to the saved key.
                        if ((mapIndex = CameleonMIDlet.readCmap(midlet, appName)) != null &&
                                mapIndex.size() > 0) {
                            Integer mkey;
                            String mapval;
                            en = mapIndex.keys();

                            while (en.hasMoreElements()) {
                                // In state 2 the canvas paints partApp itself plus the progress
                                // bar while each mapped part loads.
                                partApp.setState(2);
                                mkey = (Integer) en.nextElement();
                                mapval = (String) mapIndex.get(mkey);

                                int compIndex = dl.loadPart(partApp, mapval,
                                        false, useCache, storeInCache,
                                        CameleonMIDlet.getScreen(midlet).createProgressReporter());

                                System.out.println("loaded mapped element " +
                                        mkey + " -> " + compIndex + " (" +
                                        mapval + ")");

                                if (compIndex > 0) {
                                    partApp.setActionMapping(mkey, compIndex);
                                }
                            }
                        }
                    }

                    partApp.setParentApp(parentApp);
                }
            }

            // storeInCache apps are marked in the boolean cache under their name.
            if (storeInCache) {
                CameleonMIDlet.getBooleanCache(midlet).put(appName, Boolean.TRUE);
            }

            CameleonMIDlet.getScreen(midlet).repaint();

            if (!dl.isLocal()) {
                CameleonMIDlet.reportStatus(midlet, dl.getRemoteId(), "OK");
            }
        } catch (Exception e) {
            // dl is still null when the failure came before the loader was built, for example in
            // loadClientId, and then nothing is reported.
            if (dl != null && !dl.isLocal()) {
                CameleonMIDlet.reportStatus(midlet, dl.getRemoteId(), "ERROR: " +
                        e.getClass() + ": " + e.getMessage());
            }

            // The exception is passed on after reporting, so the caller of run still sees the
            // failure.
            throw e;
        }
    }
}
