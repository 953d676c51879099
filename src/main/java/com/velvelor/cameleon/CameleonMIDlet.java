/*
 * Starts and runs the MIDlet. On the first startApp it reads the JAD properties, shows a
 * DebugConsole (with an optional splash image) that holds a NavigableApplication, and creates an
 * event dispatcher and a TaskWorker. It then queues the root document as an AppLoadTask. Later
 * loads come from URL-like commands in executeCommand, and every one of them goes through
 * queueLoad to that same worker. Persistent state lives in RMS stores named by buildStoreName: an
 * "aid" store holds the client id in record 1, and per-document "map" stores map 16-bit ids to
 * part names. Static helpers that take the instance expose its fields to other classes in the
 * package.
 */
package com.velvelor.cameleon;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.DataStore;
import unnamed.DocumentLoader;
import unnamed.EventDispatcher;
import unnamed.HttpClient;
import unnamed.NamedValue;
import unnamed.NavigableApplication;
import unnamed.SmsListener;
import unnamed.TaskWorker;

public class CameleonMIDlet extends MIDlet {
    /**
     * Root URL for client id registration, status reports, and the document and image fetches made
     * through HttpClient and DocumentLoader.
     */
    private String baseUrl = "http://server.example";
    /**
     * Set only in initialize, so it is null before the first startApp; startApp checks it before
     * wiring the SMS listener.
     */
    private AppCanvas screen;
    /**
     * Created once in initialize, before the first load is queued; destroyApp shuts it down.
     */
    private TaskWorker taskQueue; // runs application load tasks
    private EventDispatcher eventDispatcher;
    /**
     * Comes from the JAD property X-VelveLor-Mbpl-URL, or "golebaby" when that is absent. It names
     * the root document, is the divider in buildStoreName and is part of the id and status URLs.
     */
    private String appKey;
    /**
     * Static, so other classes can read it; it stays empty until initialize copies MIDlet-Version
     * into it.
     */
    public static String version = "";
    /**
     * Makes initialize a one-shot, so a startApp after pauseApp only repaints the screen instead
     * of rebuilding it.
     */
    private boolean started = false;
    private NavigableApplication documentModel; // document model
    /**
     * Stays null until loadClientId reads it from RMS or gets it from the server; it is passed as
     * is to DocumentLoader calls.
     */
    private String clientId = null;
    /**
     * Recreated on every startApp and shut down in both pauseApp and destroyApp.
     */
    private SmsListener smsListener = null;
    /**
     * Memo for isCached that maps a document name to a Boolean; this class only adds entries, and
     * getBooleanCache hands the table to others.
     */
    private Hashtable booleanCache = new Hashtable();

    /**
     * Static accessors that take the instance, so package classes such as AppLoadTask can reach
     * private state without public getters.
     */
    static String getClientId(CameleonMIDlet obj) {
        return obj.clientId;
    }

    /**
     * Does nothing once clientId is set. It first reads store "aid" plus the stripped key; for
     * appKey "golebaby", buildStoreName turns the key "golebaby" into "root", so it reads
     * "aidroot". If no usable id is there, it fetches appKey + ".id" from baseUrl, shows progress
     * on the screen, and stores the reply as the single record of a fresh store.
     */
    static void loadClientId(CameleonMIDlet obj) {
        // check aid in record store
        if(obj.clientId == null) {
            RecordStore rs = null;
            String storeName = buildStoreName("aid", obj.appKey, obj.appKey);
            try {
                rs = RecordStore.openRecordStore(storeName, false);
                // Only a store with exactly one record counts; with zero or several records the id
                // is treated as missing and the client registers again.
                if(rs != null && rs.getNumRecords() == 1) {
                    byte[] data = rs.getRecord(1);
                    if(data != null && data.length > 0) obj.clientId = new String(data);
                }
            } catch (RecordStoreException e) {
            } finally {
                try {
                    if(rs != null) rs.closeRecordStore();
                } catch (RecordStoreException e) {
                }
            }
            // An empty stored record is treated like no record.
            if(obj.clientId == null || obj.clientId.length() == 0) {
                // no stored id, register at the server
                DebugLog.log("Loading application id " + obj.appKey);
                HttpClient hc;
                ProgressReporter pr = obj.screen.createProgressReporter();
                pr.setStatus("Rejestrowanie...");
                pr.startLoading();
                try {
                    hc = new HttpClient(obj.baseUrl);
                    byte[] data = hc.fetchBytes(obj.appKey + ".id", null, pr);
                    // The reply bytes are decoded with the platform default charset.
                    obj.clientId = new String(data);
                    DebugLog.log("got ID from srv: " + obj.clientId);
                    // Only a non-empty reply is persisted; an empty one leaves clientId as "", so
                    // the next call registers again.
                    if(data != null && data.length > 0) {
                        rs = null;
                        try {
                            // delete existing elements: a new store, so the id lands in record 1,
                            // the one read above
                            try {
                                RecordStore.deleteRecordStore(storeName);
                            } catch(RecordStoreException e) {}
                            rs = RecordStore.openRecordStore(storeName, true);
                            if(rs != null) {
                                int recId = rs.addRecord(data, 0, data.length);
                                DebugLog.log("ID saved in RMS in record #" + recId);
                            }
                        } catch(RecordStoreException ex) {
                            DebugLog.log("RMS error: " + ex.getClass().getName() + ": " + ex.getMessage());
                        } finally {
                            try {
                                if(rs != null) rs.closeRecordStore();
                            } catch(RecordStoreException e) {}
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    static void reportStatus(CameleonMIDlet obj, String url, String status) {
        String platform;
        try {
            // Any exception while reading the property gives the platform name "unknown".
            platform = System.getProperty("microedition.platform");
        } catch (Exception sre) {
            platform = "unknown";
        }
        int responseCode = 0;
        HttpConnection hc0 = null;
        try {
            String statusUrl = obj.baseUrl + "/status/" + obj.appKey;
            if(obj.clientId != null)
                statusUrl += "/" + obj.clientId;
            hc0 = (HttpConnection) Connector.open(statusUrl);
            hc0.setRequestMethod(HttpConnection.POST);
            OutputStream out = hc0.openOutputStream();
            if(out != null) {
                String mesg = "Load status: " + status + ", url: " + url + ", platform: " + platform;
                try {
                    out.write(mesg.getBytes());
                } finally {
                    out.close();
                }
            }
            // Reading the response code completes the request; the code is only printed.
            responseCode = hc0.getResponseCode();
            System.out.println("report status [" + hc0.getURL() + "]: " + responseCode);
        } catch(IOException ex) {
            DebugLog.log("Error openning HTTP connection:");
            DebugLog.log("   " + ex.getClass());
            DebugLog.log("   " + ex.getMessage());
            return;
        } catch(SecurityException ex) {
            DebugLog.log("Openning HTTP connection unauthorized:");
            DebugLog.log("   " + ex.getClass());
            DebugLog.log("   " + ex.getMessage());
            return;
        } finally {
            try {
                if(hc0 != null) hc0.close();
            } catch(IOException ex) {}
        }
    }

    static AppCanvas getScreen(CameleonMIDlet midlet) {
        return midlet.screen;
    }
    static String getBaseUrl(CameleonMIDlet midlet) {
        return midlet.baseUrl;
    }
    static NavigableApplication getDocumentModel(CameleonMIDlet midlet) {
        return midlet.documentModel;
    }
    static Hashtable getBooleanCache(CameleonMIDlet midlet) {
        return midlet.booleanCache;
    }

    /**
     * On the first call, initialize builds everything; on later calls it returns false and only
     * the screen is repainted. A new SmsListener forwards keys to the screen on every call,
     * balancing the shutdown in pauseApp.
     */
    public void startApp() {
        if(!initialize()) { // application was already active
            screen.repaint();
        }
        if(screen != null) {
            smsListener = new SmsListener();
            smsListener.setKeyListener(screen);
            smsListener.start();
        }
    }

    /**
     * The order matters: the screen must exist before the NavigableApplication and the dispatcher
     * are tied to it, and the TaskWorker must exist before loadApplication, because queueLoad
     * submits to it.
     */
    private boolean initialize() {
        if(started) return false; else started = true;
        version = getAppProperty("MIDlet-Version");
        boolean requireClientId = false;
        String appKeyProp;
        if((appKeyProp = getAppProperty("X-VelveLor-Mbpl-URL")) != null) appKey = appKeyProp;
        else appKey = "golebaby";
        // The value "true" in any letter case turns on the client id requirement; any other value,
        // or no property, leaves it off.
        if((appKeyProp = getAppProperty("X-VelveLor-Mbpl-Require-ClientId")) != null)
            requireClientId = appKeyProp.toLowerCase().equals("true");

        InputStream is;
        Image splashImg = null;
        // The splash is optional; a missing resource or an image that fails to decode leaves it
        // null.
        if((is = getClass().getResourceAsStream("/splash.png")) != null) {
            try {
                splashImg = Image.createImage(is);
                is.close();
            } catch(IOException ex) {}
        }
        DebugConsole console = new DebugConsole(splashImg);
        console.setTitle("Cameleon " + version + " [" + appKey + "]");
        screen = console;
        Display.getDisplay(this).setCurrent(screen);
        screen.rememberSize();
        documentModel = new NavigableApplication(this, screen);
        screen.switchApp(documentModel);

        eventDispatcher = EventDispatcher.create(true);
        screen.setInputDispatcher(eventDispatcher);
        taskQueue = new TaskWorker(this, true);
        // Listing the record stores only writes them to the debug log.
        String[] storeNames = RecordStore.listRecordStores();
        if(storeNames != null && storeNames.length > 0) {
            DebugLog.log("existing record stores:");
            for(int i = 0; i < storeNames.length; i++)
                DebugLog.log(" * " + storeNames[i]);
        }
        // The first load honours the JAD client id requirement and both reads from and writes to
        // the cache.
        loadApplication(requireClientId, true, true);
        return true;
    }

    /**
     * Reloads the root document without requiring a client id; the caller chooses the cache
     * behaviour.
     */
    public final void loadApp(boolean useCache, boolean storeInCache) {
        loadApplication(false, useCache, storeInCache);
    }

    private void loadApplication(boolean requireClientId, boolean useCache, boolean storeInCache) {
        queueLoad(appKey, null, requireClientId, 0, false, useCache, storeInCache);
    }

    public final void queueLoad(String appName, NavigableApplication parentApp, boolean requireClientId, int partId, boolean replaceMode, boolean useCache, boolean storeInCache) {
        DebugLog.log("Adding application " + appName + " load task");
        taskQueue.submit(new AppLoadTask(this, appName, requireClientId, partId, parentApp, useCache, storeInCache, replaceMode));
    }

    /**
     * Removes every record store of the suite, including the aid store (so the client id is lost)
     * and all map stores. A store that fails to delete is logged and the loop moves on.
     */
    public static void deleteRecordStores() {
        String[] storeNames = RecordStore.listRecordStores();
        if(storeNames != null && storeNames.length > 0)
            for(int i = 0; i < storeNames.length; i++) {
                try {
                    RecordStore.deleteRecordStore(storeNames[i]);
                    DebugLog.log(" deleted " + storeNames[i] + " recordstore");
                } catch(RecordStoreException e) {
                    DebugLog.log(" error deleting " + storeNames[i] + " recordstore");
                }
            }
        else DebugLog.log("no record stores");
    }

    /**
     * Reads store "map" plus the stripped key; for key "golebaby/news" with appKey "golebaby" that
     * is "map_news". It returns a Hashtable from Integer id to part name, or null when the store
     * is missing or cannot be opened.
     */
    private Hashtable loadCmap(String key) {
        RecordStore rs = null;
        DebugLog.log("cmap load for \"" + key + "\"");
        try {
            String storeName = buildStoreName("map", key, appKey);
            System.out.println("cmap load: store name: '" + storeName + "'");
            rs = RecordStore.openRecordStore(storeName, false);
            if(rs != null) {
                int nrec = rs.getNumRecords();
                DebugLog.log("RMS com map recs: " + nrec);
                Hashtable ret = new Hashtable();
                // ids run up to the next one the store hands out; a deleted one is skipped below
                for(int x = 1; x < rs.getNextRecordID(); x++) {
                    try {
                        byte[] rec = rs.getRecord(x);
                        if(rec != null) {
                            // The first two bytes are a big-endian id; for example, 0x01 0x2C
                            // decodes to 300. The remaining bytes are the part name in the default
                            // charset.
                            int key0 = ((rec[0] & 0xFF) << 8) | (rec[1] & 0xFF);
                            String val0 = new String(rec, 2, rec.length - 2);
                            DebugLog.log(" " + key0 + " -> " + val0);
                            // If two records carried the same id, the later one would win here;
                            // saveCmap removes older copies before adding a new one.
                            ret.put(new Integer(key0), val0);
                            System.out.println("+ " + key0 + " -> " + val0);
                        }
                    } catch(InvalidRecordIDException ex) {
                        DebugLog.log("RMS warn: invalid rec id: " + x);
                    }
                }
                return ret;
            }
        } catch(RecordStoreException e) {
            DebugLog.log("RMS error: " + e.getClass().getName() + ": " + e.getMessage());
        } catch(IllegalArgumentException e) {
            DebugLog.log("RMS error: " + e.getClass().getName() + ": " + e.getMessage());
        } finally {
            try {
                if(rs != null) rs.closeRecordStore();
            } catch(RecordStoreException e) {}
        }
        return null;
    }

    /**
     * A null key gives "dft". A key that starts with divider loses that prefix, and an empty
     * remainder becomes "root". Then '/', '?', '&' and '=' become '_'. A null or empty prefix
     * becomes "x". For example, ("map", "golebaby/list?p=2", "golebaby") gives "map_list_p_2", and
     * a key "other" without the prefix gives "mapother".
     */
    public static String buildStoreName(String prefix, String key, String divider) {
        String storeEntry;
        if(key == null)
            storeEntry = "dft";
        else {
            if(key.startsWith(divider)) {
                String storeIdent = key.substring(divider.length());
                if(storeIdent.length() == 0)
                    storeIdent = "root";
                key = storeIdent;
            }
            storeEntry = key
                    .replace('/', '_')
                    .replace('?', '_')
                    .replace('&', '_')
                    .replace('=', '_');
        }
        if(prefix == null || prefix.length() == 0) prefix = "x";
        String storeName = prefix + storeEntry;
        return storeName;
    }

    private static final String SAVE_BITMAP_ACTION = "save://gallery";

    /**
     * Returns false for null. Otherwise it lowercases the name, decodes %2e to '.' and %2f or %5c
     * to '/', turns '\\' into '/', wraps the result in slashes and rejects any "/../" segment. For
     * example, "..%2Fx.jpg" becomes "/../x.jpg/" and is rejected, while "pics/a.jpg" passes.
     */
    private static boolean staysInFolder(String name) {
        if(name == null) return false;
        String n = name.toLowerCase();
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < n.length(); i++) {
            char c = n.charAt(i);
            if(c == '%' && n.startsWith("2e", i + 1)) {
                c = '.';
                i += 2;
            } else if(c == '%' && (n.startsWith("2f", i + 1) || n.startsWith("5c", i + 1))) {
                c = '/';
                i += 2;
            } else if(c == '\\') {
                c = '/';
            }
            sb.append(c);
        }
        String s = "/" + sb.toString() + "/";
        return s.indexOf("/../") < 0;
    }

    /**
     * Takes the target directory from fileconn.dir.photos and writes to directory plus name. It
     * first looks for the bytes in the DataStore named by the app's image info, then falls back to
     * a DocumentLoader fetch sized to the screen. It returns false when the name is rejected, no
     * bytes were obtained or an exception escapes the write.
     */
    private boolean saveImage(String name, NavigableApplication app, int imageId) {
        String path = System.getProperty("fileconn.dir.photos");
        if(!staysInFolder(name)) {
            DebugLog.log("invalid image file name: " + name);
            return false;
        }
        DebugLog.log("saving image " + imageId + " as " + path + name);
        byte[] image = null;
        NamedValue imgInfo = app.getImageInfo(imageId);
        if(imgInfo != null) {
            try {
                DataStore ds = new DataStore(imgInfo.name, false, false);
                image = ds.getRecord(imgInfo.id);
                ds.close();
            } catch(IOException ex) {
                ex.printStackTrace();
            }
        }
        // This fallback also runs when image info exists but the stored record is empty or could
        // not be read.
        if(image == null || image.length == 0) {
            DocumentLoader dl = new DocumentLoader(baseUrl,
                    screen.getWidth(), screen.getHeight(), clientId);
            image = dl.fetchBytes(app.getName(), imageId);
            // The size is logged in whole kilobytes by integer division, so 1500 bytes shows as "1
            // KB".
            DebugLog.log("doc: got image " + imageId + ": "
                    + (image != null ? "" + (image.length / 1024) + " KB" : "NULL"));
        } else {
            DebugLog.log("store: got image " + imageId + ": "
                    + (image != null ? "" + (image.length / 1024) + " KB" : "NULL"));
        }
        try {
            if(image != null && image.length > 0) {
                // Opening the connection write-only is enough here, because the file is only
                // created, truncated and written.
                FileConnection fc = (FileConnection) Connector.open(path + name, Connector.WRITE);
                if(fc != null) {
                    try {
                        fc.create();
                    } catch(IOException ex) {
                        // the file is there already: it is written anew
                        fc.truncate(0);
                    }
                    OutputStream out = fc.openOutputStream();
                    try {
                        out.write(image);
                    } finally {
                        out.close();
                        fc.close();
                    }
                    DebugLog.log("image " + imageId + " saved");
                }
            } else {
                return false;
            }
        } catch(IOException e) {
            DebugLog.log("IOException: " + e.getMessage());
            e.printStackTrace();
            return false;
        } catch(IllegalArgumentException e) {
            DebugLog.log("IllegalArgumentException: " + e.getMessage());
            e.printStackTrace();
            return false;
        } catch(Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Only the SMS listener stops here; the dispatcher and the worker keep running until
     * destroyApp.
     */
    public void pauseApp() {
        if(smsListener != null) smsListener.shutdown();
        notifyPaused();
    }

    public void destroyApp(boolean unconditional) {
        if(smsListener != null) smsListener.shutdown();
        eventDispatcher.shutdown();
        taskQueue.shutdown();
        notifyDestroyed();
    }
    /**
     * Acts only when the screen is a DebugConsole, which initialize always installs.
     */
    public final void showDebugConsole() {
        if(screen instanceof DebugConsole) {
            DebugConsole console = (DebugConsole) screen;
            console.setVisible(true);
            console.repaint();
        }
    }

    /**
     * Dispatches on the scheme prefix. It returns the result of the handled action, and false for
     * null or an unknown prefix.
     */
    public final boolean executeCommand(NavigableApplication source, String command) {
        System.out.println(this.toString() + " - executing command: " + command);
        if(command == null) return false;

        if(command.startsWith("call://")) {
            System.out.println("call action: " + command);
            String dest = command.substring("call://".length());
            try {
                return platformRequest("tel:" + dest);
            } catch(ConnectionNotFoundException ex) {
                ex.printStackTrace();
                return false;
            }
        } else if(command.startsWith("sms://")) {
            command = command.substring("sms://".length());
            int sep = command.indexOf('/');
            if(sep < 0) return false;
            String dstNumber = command.substring(0, sep);
            String txt = command.substring(sep + 1);
            DebugLog.log("Sms dst number: " + dstNumber + " text: " + txt);
            return SmsListener.sendSms(dstNumber, txt);
        } else if(command.startsWith("http://")) {
            System.out.println("web action: " + command);
            try {
                // The MIDlet is destroyed only when the platform says it must exit for the browser
                // to open; either way the command counts as handled.
                if(platformRequest(command)) destroyApp(true);
                return true;
            } catch(ConnectionNotFoundException ex) {
                ex.printStackTrace();
                return false;
            }
        } else if(command.startsWith("load://")) {
            command = command.substring("load://".length());
            int sep = command.indexOf(':');
            String partText = null;
            String docName = null;
            if(sep >= 0) {
                partText = command.substring(0, sep);
                docName = command.substring(sep + 1);
            } else
                docName = command;
            int partId = 0;
            if(partText != null && partText.length() > 0)
                partId = Integer.parseInt(partText);
            queueLoad(docName, source, false, partId, false, true, true);
            return true;
        } else if(command.startsWith("replace://")) {
            command = command.substring("replace://".length());
            int sep = command.indexOf(':');
            String partText = null;
            String docName = null;
            if(sep >= 0) {
                partText = command.substring(0, sep);
                docName = command.substring(sep + 1);
            } else
                docName = command;
            int partId = 0;
            if(partText != null && partText.length() > 0)
                partId = Integer.parseInt(partText);
            queueLoad(docName, source, false, partId, true, true, true);
            return true;
        } else if(command.startsWith("delete://")) {
            String resName = command.substring("delete://".length());
            int width = screen.getWidth();
            int height = screen.getHeight();
            // The loader is built with the current screen size and client id, the same values used
            // when resources are fetched.
            DocumentLoader dl = new DocumentLoader(baseUrl, width, height, clientId);
            dl.removeFromCache(resName);
            return true;
        } else if(command.startsWith("save://")) {
            System.out.println("save action: " + command);
            String cmd = command.substring("save://".length());
            if(cmd.startsWith("gallery")) {
                try {
                    String param = command.substring(SAVE_BITMAP_ACTION.length() + 1);
                    int x = param.lastIndexOf('!');
                    String imgNum0 = param.substring(x + 1);
                    System.out.println(imgNum0);
                    int imgNum = Integer.parseInt(imgNum0);
                    return saveImage(param.substring(0, x), source, imgNum);
                } catch(NumberFormatException ex) {
                    ex.printStackTrace();
                } catch(StringIndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                }
            }
            return false;
        }
        return false;
    }

    public final synchronized void checkUpdate() {
        String update;
        if((update = getAppProperty("X-VelveLor-Cameleon-UpdateURL")) != null) {
            if(update.startsWith("http://")) {
                deleteRecordStores();
                System.out.println("midlet updating form: " + update);
                try {
                    platformRequest(update);
                    destroyApp(true);
                } catch(ConnectionNotFoundException ex) {
                    ex.printStackTrace();
                    if(screen instanceof DebugConsole) {
                        DebugConsole console = (DebugConsole) screen;
                        console.setTitle("Midlet update fail");
                        console.setError(ex);
                        console.setSource(this);
                        console.setVisible(true);
                        console.repaint();
                    }
                }
            }
        }
    }

    /**
     * Answers are memoized by name alone. The first DocumentLoader answer, computed with the
     * current screen size and client id, is returned for every later call with that name.
     */
    public final boolean isCached(String name) {
        int width = screen.getWidth();
        int height = screen.getHeight();
        Boolean isCached = (Boolean) booleanCache.get(name);
        if(isCached != null) return isCached.booleanValue();
        boolean cc = DocumentLoader.isCached(name, width, height, clientId);
        booleanCache.put(name, new Boolean(cc));
        return cc;
    }

    /**
     * Lets package classes read the id map through the private loadCmap.
     */
    static Hashtable readCmap(CameleonMIDlet midlet, String appName) {
        return midlet.loadCmap(appName);
    }

    /**
     * Opens or creates the same store that loadCmap reads, deletes every record whose id equals
     * id, then appends one new record, so a later read finds a single mapping.
     */
    static void saveCmap(CameleonMIDlet midlet, String appName, int id, String partName) {
        DebugLog.log("cmap save for \"" + appName + "\": " + id + " -> " + partName);
        RecordStore rs = null;
        try {
            String storeName = buildStoreName("map", appName, midlet.appKey);
            rs = RecordStore.openRecordStore(storeName, true);
            if(rs != null) {
                DebugLog.log("id mapping save: " + id);
                DebugLog.log("  record store open");
                int nrec = rs.getNumRecords();
                DebugLog.log("  contains " + nrec + " records");
                // Deleting a record does not lower getNextRecordID, so the loop bound is unchanged
                // by deletions inside the loop.
                for(int x = 1; x < rs.getNextRecordID(); x++) {
                    try {
                        byte[] rec = rs.getRecord(x);
                        if(rec != null) {
                            int key0 = ((rec[0] & 0xFF) << 8) | (rec[1] & 0xFF);
                            String val0 = new String(rec, 2, rec.length - 2);
                            DebugLog.log("  record #" + x + ": ");
                            DebugLog.log("    " + key0 + " -> " + val0);
                            if(key0 == id) {
                                DebugLog.log("  removing existing mapping");
                                rs.deleteRecord(x);
                            }
                        }
                    } catch(InvalidRecordIDException ex) {
                        ex.printStackTrace();
                        DebugLog.log("RMS error: " + ex.getClass().getName() + ": " + ex.getMessage());
                    }
                }

                // record layout: 2 bytes of id, then the value
                byte[] nameBytes = partName.getBytes();
                byte[] record = new byte[nameBytes.length + 2];
                // The high byte is written first, matching the decode in loadCmap; only the low 16
                // bits are kept, so id 300 becomes 0x01 0x2C, while 70000 is stored as 4464.
                record[0] = (byte) (id >>> 8);
                record[1] = (byte) (id);
                System.arraycopy(nameBytes, 0, record, 2, nameBytes.length);
                int recId = rs.addRecord(record, 0, record.length);
                DebugLog.log("  mapping saved as rec #" + recId);
            }
        } catch(RecordStoreException e) {
            e.printStackTrace();
            DebugLog.log("RMS error: " + e.getClass().getName() + ": " + e.getMessage());
        } finally {
            try {
                if(rs != null) rs.closeRecordStore();
            } catch(RecordStoreException e) {}
        }
    }
}
