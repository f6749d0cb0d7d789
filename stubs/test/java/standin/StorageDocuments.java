// Stand-in for Android's storage documents provider (com.android.externalstorage.documents, the host behind the folder picker): serves a folder on this machine as the primary storage volume, so that a tree Uri the picker hands out reaches real files through DocumentFile and the ContentResolver.
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import org.robolectric.Robolectric;

/**
 * The documents contract as the storage provider answers it (Robolectric's resolver queries a
 * provider in the pre-Android-O form, which DocumentsProvider refuses, so this is a plain provider):
 * documents are the files below the volume's folder, their ids "primary:" and the path relative
 * to it (as Android names them); they are queried (a document, a folder's children), created
 * (files and folders), opened for reading, writing or appending, and deleted.
 */
public class StorageDocuments extends ContentProvider {

    public static final String AUTHORITY = "com.android.externalstorage.documents";
    private static final String VOLUME = "primary:";

    private static File volume;

    /** Serves [volumeFolder] as the primary volume and answers the tree Uri the picker gives for its folder [name]. */
    public static Uri install(File volumeFolder, String name) {
        volume = volumeFolder;
        Robolectric.setupContentProvider(StorageDocuments.class, AUTHORITY);
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, VOLUME + name);
    }

    private static File file(String documentId) throws FileNotFoundException {
        if (!documentId.startsWith(VOLUME)) throw new FileNotFoundException(documentId);
        return new File(volume, documentId.substring(VOLUME.length()));
    }

    private static final String[] DOCUMENT_COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_LAST_MODIFIED, Document.COLUMN_SIZE, Document.COLUMN_FLAGS};

    private static void addRow(MatrixCursor cursor, String documentId, File file) {
        MatrixCursor.RowBuilder row = cursor.newRow();
        row.add(Document.COLUMN_DOCUMENT_ID, documentId);
        row.add(Document.COLUMN_DISPLAY_NAME, file.getName());
        row.add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream");
        row.add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
        row.add(Document.COLUMN_SIZE, file.length());
        row.add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE
                | (file.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : 0));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** A document (tree/.../document/id) or a folder's children (.../children). */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
        String documentId = DocumentsContract.getDocumentId(uri);
        try {
            File file = file(documentId);
            if ("children".equals(uri.getLastPathSegment())) {
                String[] names = file.list();
                for (String name : names != null ? names : new String[0]) {
                    addRow(cursor, documentId + "/" + name, new File(file, name));
                }
            } else if (file.exists()) {
                addRow(cursor, documentId, file);
            }
        } catch (FileNotFoundException e) {
            // not on this volume: no rows
        }
        return cursor;
    }

    /** Creates a document (a file, or a folder for the directory type) or deletes one, as DocumentsContract asks. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Uri documentUri = extras.getParcelable(DocumentsContract.EXTRA_URI);
        String documentId = DocumentsContract.getDocumentId(documentUri);
        Bundle out = new Bundle();
        try {
            if (DocumentsContract.METHOD_CREATE_DOCUMENT.equals(method)) {
                String childId = documentId + "/" + extras.getString(Document.COLUMN_DISPLAY_NAME);
                File child = file(childId);
                if (!(Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE)) ? child.mkdir() : child.createNewFile())) {
                    throw new IllegalStateException("cannot create " + childId);
                }
                out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(documentUri, childId));
            } else if (DocumentsContract.METHOD_DELETE_DOCUMENT.equals(method)) {
                if (!file(documentId).delete()) throw new IllegalStateException("cannot delete " + documentId);
            } else {
                throw new UnsupportedOperationException(method);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
