package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

/**
 * Manages the record store used for storing contact icons. Each icon record
 * refers to a large (42x42) and a small (26x26) image kept in the same store.
 * Loaded images and icon records are kept in small caches.
 * 
 * Access to the store and the caches is guarded by an internal lock.
 */
public final class ContactIconCache {
    /**
     * Used by getRecord below; when the account or a contact has no icon, the caller gets
     * null rather than an exception.
     */
    private ChatAppBase app = null;
    private DatabaseManager store = null;
    /**
     * Decoded pictures, keyed by image record id, up to 10 entries.
     */
    private IntLruCache imageCache = new IntLruCache(10);
    /**
     * IconRecords, keyed by icon record id, up to 10 entries.
     */
    private IntLruCache recordCache = new IntLruCache(10);
    private Lock lock;
    private String storeName;
    private int defaultLargeId;
    private int defaultSmallId;
    private String cachedName;

    /**
     * @param app
     * @param storeName
     *            name of the record store, also used for the lock name
     * @param dlargeId
     *            id of the default large icon
     * @param dsmallId
     *            id of the default small icon
     */
    public ContactIconCache(ChatAppBase app, String storeName, int dlargeId, int dsmallId) {
        this.app = app;
        this.storeName = storeName;
        this.defaultLargeId = dlargeId;
        this.defaultSmallId = dsmallId;
        // Every method that touches the store or the caches goes through this one lock. Some take
        // it again while holding it, for example reset() calling close(), and deleteIcon() calling
        // getRecord().
        this.lock = new Lock(storeName + ".m_lock");
        // If opening fails, store stays null. Reads then return null, and saves return 0 or only
        // log.
        openStore();
    }

    /** Clears the image cache and closes the images store. */
    public final void close() {
        lock.lock();
        try {
            imageCache.clear();
            if (store != null)
                store.close();
        } catch (RecordStoreException rse) {
            // ignored
        } finally {
            // This runs even when close throws, so the store always counts as closed afterwards.
            store = null;
            lock.unlock();
        }
    }

    /**
     * Opens the store if not already open.
     */
    private void openStore() {
        if (store == null) {
            try {
                store = DatabaseManager.open(storeName, true);
            } catch (RecordStoreException e) {
                // store stays closed
            }
        }
    }

    /** close and delete contact icon image store and its cached records, and re-open it if it was open */
    public final void reset() {
        lock.lock();
        try {
            // This must be read before close() sets store to null.
            boolean didOpen = (store != null);
            close();
            recordCache.clear();
            // If the delete throws, the store is left closed even if it was open before.
            DatabaseManager.delete(storeName);
            if (didOpen)
                openStore();
        } catch (RecordStoreException e) {
            // ignored
        } finally {
            lock.unlock();
        }
    }

    /**
     * @return the large icon of the account if any, otherwise default icon
     */
    public final Picture getLargeIcon() {
        Picture image = null;
        if (AppContext.iconsEnabled) {
            // The current icon id is the icon record id.
            IconRecord icr = getRecord(app.getChatState().getCurrentIconId());
            if (icr != null) {
                image = getImage(icr.largeImageId);
            }
        }
        // The default icon covers three cases: icons are disabled, there is no record, or the
        // image cannot be loaded.
        if (image == null) {
            image = Bootstrap.getInstance().getPicture(defaultLargeId);
        }
        return image;
    }

    /**
     * 
     * @return the small icon of the account if any, otherwise default icon
     */
    public final Picture getSmallIcon() {
        Picture image = null;
        if (AppContext.iconsEnabled) {
            IconRecord icr = getRecord(app.getChatState().getCurrentIconId());
            if (icr != null) {
                image = getImage(icr.smallImageId);
            }
        }
        if (image == null) {
            image = Bootstrap.getInstance().getPicture(defaultSmallId);
        }
        return image;
    }

    /**
     * @return the large icon of the contact if any, otherwise default icon
     */
    public final Picture getLargeIconFor(Contact contact) {
        Picture image = null;
        if (AppContext.iconsEnabled) {
            // The contact's iconId is the icon record id.
            IconRecord icr = findEntry(contact, false);
            if (icr != null) {
                image = getImage(icr.largeImageId);
            }
        }
        if (image == null)
            image = Bootstrap.getInstance().getPicture(defaultLargeId);

        return image;
    }

    /**
     * @return the small icon of the contact if any, otherwise default icon
     */
    public final Picture getSmallIconFor(Contact contact) {
        Picture image = null;
        if (AppContext.iconsEnabled) {
            IconRecord icr = findEntry(contact, false);
            if (icr != null) {
                image = getImage(icr.smallImageId);
            }
        }
        if (image == null)
            image = Bootstrap.getInstance().getPicture(defaultSmallId);

        return image;
    }

    /**
     * Delete the icon record and both of its images.
     * 
     * @param recordId
     *            - id of the icon record
     */
    public final void deleteIcon(int recordId) {
        lock.lock();
        try {
            IconRecord icr = getRecord(recordId);
            if (icr != null) {
                // An image id of 0 means that size was never stored.
                if (icr.smallImageId != 0)
                    deleteImage(icr.smallImageId);
                if (icr.largeImageId != 0)
                    deleteImage(icr.largeImageId);
                // If the store is closed, the exception is caught here and in deleteImage. The
                // caches are still cleared.
                try {
                    store.deleteRecord(recordId);
                } catch (Exception ex) {
                    Log.error("Failed to delete contact icon record: " + recordId, ex);
                }
                recordCache.remove(recordId);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * @return the icon name of the account, or "" if none
     */
    public final String getCurrentIconName() {
        // In mode 10007, the first non-empty name found is kept and returned without touching the
        // store. An empty result is not kept, so the lookup runs again on the next call.
        if (app.subAppId == 10007 && !StringUtil.isEmpty(cachedName)) {
            return cachedName;
        }
        String name = "";
        IconRecord icr = null;
        int iconId = app.getChatState().getCurrentIconId();
        // Icon id 0 means no icon record.
        if (iconId != 0)
            icr = getRecord(iconId);
        if (icr != null)
            name = icr.name;

        if (app.subAppId == 10007 && StringUtil.isEmpty(cachedName)) {
            cachedName = name;
        }
        return name;
    }

    /**
     * @param data
     * @param start
     * @param len
     * @param name
     * @throws ImageException
     */
    public final void setIcon(byte[] data, int start, int len, String name)
            throws unnamed.ImageException {
        Image image = Image.createImage(data, start, len);
        storeIcon(image, name);
    }

    /**
     * @param image
     * @param name
     * @throws unnamed.ImageException
     * @throws OutOfMemoryError
     */
    private void storeIcon(Image image, String name) throws ImageException, OutOfMemoryError {
        int iconId = app.getChatState().getCurrentIconId();
        int recId = saveImage(iconId, image, name);
        // The icon id changes when there was no record yet, or when the update fell back to a
        // new record. A failed save returns 0 and keeps the icon id.
        if (recId != 0 && iconId != recId) {
            app.getChatState().setCurrentIconId(recId);
            app.getChatState().refresh();
        }
    }

    /**
     * @param name
     * @param data
     * @param start
     * @param len
     * @param iconName
     * @throws unnamed.ImageException
     * @throws OutOfMemoryError
     */
    public final void setIconFor(String name, byte[] data, int start, int len, String iconName)
            throws unnamed.ImageException, OutOfMemoryError {
        Contact contact = findContact(name);
        if (contact != null) {
            Image image = Image.createImage(data, start, len);
            setIconForContact(contact, image, iconName);
        }
    }

    /**
     * Store the icon associated with a contact.
     * 
     * @param name
     * @param image
     * @throws ImageException
     * @throws OutOfMemoryError
     */
    public final void setIconForContact(Contact contact, Image image, String name)
            throws ImageException, OutOfMemoryError {
        if (contact != null) {
            int recId = saveImage(contact.iconId, image, name);
            // A failed save returns 0 and keeps the contact's icon id.
            if (recId != 0 && recId != contact.iconId) {
                contact.setIconId(recId);
                saveContact(contact);
            }
        }
    }

    /**
     * Save image record, that may contain up to 2 images -large and small.
     * 
     * @param recId
     *            -recId of an existing record. If an existing record is not
     *            found, a new record will be created.
     * @param img
     *            -Image object as passed by device.
     * @return index of created or updated record.
     * @throws ImageException
     * @throws OutOfMemoryError
     */
    private int saveImage(int recId, Image img, String name) throws ImageException,
            OutOfMemoryError {
        int iconId = 0;
        RawImage raw = null;
        if (img != null) {
            // A conversion Error, such as running out of memory, is swallowed. The method then
            // returns 0 and writes nothing.
            try {
                raw = RawImage.fromImage(img);
            } catch (Error er) {
                // raw stays null, nothing is saved
            }
        }

        if (raw != null) {
            // For recId 0 or an unreadable record this is null, so a fresh record with image ids 0
            // is created and added as new.
            IconRecord icr = getRecord(recId);
            if (icr == null)
                icr = new IconRecord(this);

            // if image already has the target size (42x42), use it directly.
            RawImage largeImage;
            // Both sizes come from the same source image. A 100x60 input is scaled to 42x42 and to
            // 26x26. A 42x42 input is stored unchanged as the large image and scaled for the small
            // one.
            if (raw.width == 42
                    && raw.height == 42) {
                largeImage = raw;
            } else {

                largeImage = RawImage.scale(raw, 42,
                        42, true);
            }
            // If the record already has an image id, that record is overwritten. Otherwise a new
            // image record is added.
            icr.largeImageId = saveRawImage(icr.largeImageId, largeImage);

            // small icon is 26x26
            RawImage smallImage;
            if (raw.width == 26
                    && raw.height == 26) {
                smallImage = raw;
            } else {

                smallImage = RawImage.scale(raw, 26,
                        26, true);
            }
            icr.smallImageId = saveRawImage(icr.smallImageId, smallImage);
            icr.name = name;
            // This assigns recordId on first save, or changes it if updating the record failed.
            writeRecord(icr);
            iconId = icr.recordId;
        }
        return iconId;
    }

    public final String getIconName(String name) {
        Contact contact = findContact(name);
        String iconName = "";
        IconRecord icr = findEntry(contact, false);
        if (icr != null) {
            iconName = icr.name;
        }
        return iconName;
    }

    /**
     * Find or Create an IconRecord that corresponds to a contact.
     * 
     * @param contact
     *            -contact whose id identifies the IconRecord
     * @param create
     *            -when true, a new IconRecord is created if none is found
     * @return IconRecord that contains any current icon information associated
     *         with the contact, or null.
     * 
     */
    private IconRecord findEntry(Contact contact, boolean create) {
        IconRecord icr = null;
        if (contact != null) {
            icr = getRecord(contact.iconId);
            if (create && icr == null) {
                icr = new IconRecord(this);
            }
        }
        return icr;
    }

    private void saveContact(Contact found) {
        ContactStore cstore = app.getContactStore();
        cstore.save(found);
    }

    private Contact findContact(String name) {
        ContactStore cstore = app.getContactStore();
        Contact found = cstore.getContact(name);
        return found;
    }

    /**
     * Return the IconRecord stored under recordId. If no associated record,
     * return null.
     * 
     * @param recordId
     * 
     */
    private IconRecord getRecord(int recordId) {
        lock.lock();
        try {
            // A null result is never cached, so a missing record is looked up again on every call.
            IconRecord icr = (IconRecord) recordCache.get(recordId);
            if (icr == null) {
                try {
                    DataInputStream dis = openRecordStream(recordId);
                    // A missing record, a closed store, id 0 or an unsupported version all end up
                    // in the catch, which yields null.
                    icr = new IconRecord(this, dis, recordId);
                } catch (Exception x) {
                }
                if (icr != null)
                    recordCache.put(recordId, icr);
            }
            return icr;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Update or create an IconRecord in the store.
     * 
     * @param rec
     *            IconRecord to update or create
     */
    private void writeRecord(IconRecord rec) {
        lock.lock();
        try {
            int recId = rec.recordId;
            ByteArrayStream baos = new ByteArrayStream(256);
            DataOutputStream daos = new DataOutputStream(baos);
            try {
                rec.write(daos);
                daos.close();
                // If the update fails, saveBytes adds a new record, so the id can change here.
                rec.recordId = saveBytes(rec.recordId, baos.toByteArray(), baos.size());
                if (rec.recordId != recId && recId != 0) {
                    // Drop the entry under the old id so the record is not cached under two keys.
                    recordCache.remove(recId);
                }
                recordCache.put(rec.recordId, rec);
            } catch (Exception ex) {
                // On failure, rec.recordId keeps its previous value and the cache is unchanged.
                Log.error("writeContactIconRecord exception = ", ex);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * @param recordId
     * @return data input stream over the record, or null
     */
    private DataInputStream openRecordStream(int recordId) {
        DataInputStream dis = null;
        if (store != null) {
            byte[] data = null;
            // Ids of 0 or less are never valid record ids, so they are not read.
            if (recordId > 0) {
                try {
                    data = store.readRecord(recordId);
                } catch (RecordStoreException e) {
                    // fall through
                }
            }
            if (data != null) {
                ByteInput bais = new ByteInput(data);
                dis = new DataInputStream(bais);
            }
        }
        return dis;
    }

    /**
     * @return the image stored under id, or null if it cannot be loaded
     */
    private Picture getImage(int id) {
        lock.lock();
        try {
            Picture image = (Picture) imageCache.get(id);
            if (image == null) {
                try {
                    DataInputStream dins;
                    // Any read or decode failure, including an Error, leaves image null and caches
                    // nothing. The next call retries.
                    RawImage raw = RawImage.read(dins = openRecordStream(id));
                    dins.close();
                    Image img = raw.toImage();
                    image = new Picture(img);
                    imageCache.put(id, image);
                } catch (Exception ex) {
                } catch (Error err) {
                }
            }
            return image;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Save a ByteArray into the open Store.
     * 
     * @param theId
     * @param data
     * @param len
     * @throws ImageException
     */
    private int saveBytes(int theId, byte[] data, int len) throws ImageException {
        int recordId = 0;
        // When the store is closed this returns 0 without throwing.
        if (store != null) {
            boolean done = false;
            if (theId != 0) {
                try {
                    // Re-write existing record.
                    store.updateRecord(theId, data, 0, len);
                    done = true;
                    recordId = theId;
                } catch (RecordStoreException e) {
                    // Possible we just need to create record if update failed.

                    imageCache.remove(theId); // no longer valid after update that failed.
                }
            }
            if (!done) {
                try {
                    // this writes the new data to the store
                    recordId = store.addRecord(data, 0, len);
                } catch (RecordStoreException e) {
                    Log.error(e);
                    // Only a failed add is reported to the caller. A failed update is not.
                    throw new ImageException(e.getMessage());
                }
            }
        }
        return recordId;
    }

    /**
     * Save rawImage into the open store.
     * <p>
     * If the raw Image is meant to update an existing record, theId will be 
     * non-zero. If that update fails, a new record is created.
     * <p>
     * On success the image cache is updated.  
     * 
     * @param raw
     * @param theId
     * @throws ImageException
     */
    private int saveRawImage(int theId, RawImage raw) throws ImageException {
        lock.lock();
        try {
            // This returns 0 when the store is closed or the image could not be serialized.
            // Callers store that 0 as "no image".
            int recId = 0;
            if (store != null) {
                byte[] data = null;
                int l = 0;
                ByteArrayStream baos = new ByteArrayStream(2048);
                DataOutputStream daos = new DataOutputStream(baos);
                try {
                    raw.write(daos);
                    daos.close();
                    data = baos.toByteArray();
                    l = baos.size();
                } catch (IOException e) {
                    Log.error("Failed to write RawImage", e);
                }
                if (data != null) {
                    recId = saveBytes(theId, data, l);
                    
                    if (recId == 0) return 0;

                    // The image landed in a new record, so any picture cached under the old id is
                    // dropped.
                    if (theId != recId && theId != 0) {
                        // Remove the original entry if different from new recId. 
                        imageCache.remove(theId);
                    }
                    Picture image = null;
                    try {
                        // The picture is cached now to avoid reading it back later. If decoding
                        // fails, getImage will load it from the store on demand.
                        image = new Picture(raw.toImage());
                    } catch (Throwable e) {
                        // unable to create image from raw: nothing is cached
                    }
                    if (image != null)
                        imageCache.put(recId, image);
                }
            }
            return recId;
        } finally {
            lock.unlock();
        }
    }

    /**
     * @param theId
     */
    private void deleteImage(int theId) {
        try {
            store.deleteRecord(theId);
        } catch (Exception ex) {
            Log.error("Failed to delete Icon image: " + theId, ex);
        }
        imageCache.remove(theId);
    }

    /**
     * remove icon record associated with name.
     * 
     * @param name
     */
    public final void clearIcon(String name) {
        Contact contact = findContact(name);
        // An id of 0 means the contact has no icon record.
        if (contact != null && contact.iconId != 0) {
            deleteIcon(contact.iconId);
            contact.setIconId(0);
            saveContact(contact);
        }
    }

    /**
     * remove current icon record.
     * 
     */
    public final void clearCurrentIcon() {
        int id = app.getChatState().getCurrentIconId();
        if (id != 0) {
            deleteIcon(id);
            // The account is left with no icon record.
            app.getChatState().setCurrentIconId(0);
            app.getChatState().refresh();
        }
    }
}
