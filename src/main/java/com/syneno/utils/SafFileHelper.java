/*
 * Writes, checks and deletes files on a secondary storage volume through a Storage Access
 * Framework tree whose Uri is kept in preferences. getSavedUri and hasSavedTreePermission gate the
 * work. findDocumentFile turns an absolute path into a document Uri inside that tree.
 * obtainDocumentFile, createDocumentUri and createDirectory create missing files and folders,
 * finding parents through getParentDocument. openOutputStream2, canWriteFile and deleteThumbnails
 * combine these steps with the saved tree.
 */
package com.syneno.utils;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import com.android.absbase.AppContext;
import com.android.absbase.utils.Preferences;
import com.syneno.bean.ThumbnailBean;
import com.syneno.media.MediaScanListener;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * fromTreeUri and buildDocumentUriUsingTree, used below, exist only from API 21.
 */
@TargetApi(21)
public class SafFileHelper {
    public static final String CAMERA_DIR = FileUtils.ROOT_DIR + File.separator + "Camera";

    /**
     * True only when a saved tree Uri exists and a persisted permission equal to it grants both
     * read and write; a read-only or write-only grant, or no saved Uri, gives false.
     */
    public static boolean hasSavedTreePermission() {
        boolean has = false;
        Uri savedUri = getSavedUri();
        if (savedUri != null) {
            List<UriPermission> list = AppContext.getContext().getContentResolver().getPersistedUriPermissions();
            if (list != null && list.size() > 0) {
                int permissionCount = list.size();
                for (int i = 0; i < permissionCount; i++) {
                    UriPermission permission = list.get(i);
                    if (savedUri.equals(permission.getUri()) && permission.isReadPermission() && permission
                            .isWritePermission()) {
                        has = true;
                        break;
                    }
                }
            }
        }
        return has;
    }

    /**
     * A missing SP_SAVED_URI value, or a parse that throws, yields null, so every caller must cope
     * with null.
     */
    public static Uri getSavedUri() {
        String uri = Preferences.getInstance().getString("SP_SAVED_URI", null);
        if (uri != null) {
            try {
                return Uri.parse(uri);
            } catch (Throwable e) {
            }
        }
        return null;
    }

    /**
     * fromTreeUri turns the tree Uri into the document Uri of its root, whose document id is the
     * prefix that findDocumentFile joins paths onto.
     */
    public static String getDocumentId(Context ctx, Uri savedUri) {
        return savedUri == null ? null : DocumentsContract.getDocumentId(DocumentFile.fromTreeUri(ctx, savedUri).getUri());
    }

    /**
     * Returns the path-derived document whether it already existed or was just created; the Uri
     * from createDocumentUri is discarded.
     */
    public static DocumentFile obtainDocumentFile(Context ctx, String filePath, Uri grantedUri, String mimeType) {
        DocumentFile documentFile = findDocumentFile(ctx, filePath, grantedUri);
        if (documentFile == null) {
            return null;
        }
        if (documentFile.exists()) {
            return documentFile;
        }
        createDocumentUri(ctx, documentFile, grantedUri, filePath, mimeType);
        return documentFile;
    }

    /**
     * Documents from fromSingleUri report no parent, so the parent id is rebuilt by cutting the
     * document id at its last separator, e.g. an id ending in DCIM/a.jpg gives the id ending in
     * DCIM; an id with no separator falls back to the tree root.
     */
    private static DocumentFile getParentDocument(Context ctx, DocumentFile documentFile, Uri grantedUri) {
        if (documentFile == null) {
            return null;
        }
        DocumentFile parentFile = documentFile.getParentFile();
        if (parentFile == null) {
            String parentDocumentId = DocumentsContract.getDocumentId(documentFile.getUri());
            int lastIndex = parentDocumentId.lastIndexOf(File.separator);
            if (lastIndex == -1) {
                parentFile = DocumentFile.fromTreeUri(ctx, grantedUri);
            } else {
                Uri parentUri = DocumentsContract.buildDocumentUriUsingTree(grantedUri, parentDocumentId.substring(0
                        , lastIndex));
                parentFile = DocumentFile.fromSingleUri(ctx, parentUri);
            }
        }
        return parentFile;
    }

    /**
     * Creates the file inside its parent, first building the missing folder chain with
     * createDirectory when the parent fails exists(); a FileNotFoundException is printed and
     * leaves the result null.
     */
    private static Uri createDocumentUri(Context ctx, DocumentFile documentFile, Uri grantedUri, String filePath, String
            mimeType) {
        Uri uri = null;
        DocumentFile parentDocument = getParentDocument(ctx, documentFile, grantedUri);
        String fileName = FileUtils.getFileName(filePath);
        if (parentDocument == null) {
            return null;
        }
        if (parentDocument.exists()) {
            try {
                uri = DocumentsContract.createDocument(ctx.getContentResolver(), parentDocument.getUri(), mimeType,
                        fileName);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            String parentPath = FileUtils.getParentPath(filePath);
            createDirectory(ctx, parentPath, grantedUri);
            try {
                // parentDocument's Uri was built from the path before the folder existed, so it
                // now names the folder createDirectory just made.
                uri = DocumentsContract.createDocument(ctx.getContentResolver(), parentDocument.getUri(), mimeType,
                        fileName);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return uri;
    }

    // Maps a path on the second storage volume to a document inside the granted tree.
    public static DocumentFile findDocumentFile(Context ctx, String filePath, Uri grantedUri) {
        DocumentFile documentFile = null;
        if (grantedUri != null) {
            List<String> volumePaths = StorageVolumePaths.getVolumePaths(ctx);
            // With no granted Uri or fewer than two volumes, no mapping is made and null is
            // returned.
            if (volumePaths != null && volumePaths.size() >= 2) {
                // The volume path plus one separator is stripped, e.g. volume /storage/X and path
                // /storage/X/DCIM/a.jpg give DCIM/a.jpg; a path shorter than the volume prefix
                // throws.
                String relativePath = filePath.substring(volumePaths.get(1).length() + 1, filePath.length());
                // The relative path is appended straight onto the root document id, with no
                // separator added between them.
                Uri uri = DocumentsContract.buildDocumentUriUsingTree(grantedUri, getDocumentId(ctx, grantedUri) +
                        relativePath);
                documentFile = DocumentFile.fromSingleUri(ctx, uri);
            }
        }
        return documentFile;
    }

    public static boolean createDirectory(Context ctx, String filePath, Uri grantedUri) {
        DocumentFile documentFile = findDocumentFile(ctx, filePath, grantedUri);
        DocumentFile parentDocument = getParentDocument(ctx, documentFile, grantedUri);
        // A null parent means the path could not be mapped into the tree.
        if (parentDocument == null) {
            return false;
        }
        // Recurses up the path until a parent passes exists(), then each level creates its child on the
        // way back. A create failure is only printed, and the result of exists() decides success.
        if (parentDocument.exists()) {
            try {
                DocumentsContract.createDocument(ctx.getContentResolver(), parentDocument.getUri(),
                        "vnd.android.document/directory", FileUtils.getFileName(filePath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return documentFile.exists();
        } else if (createDirectory(ctx, FileUtils.getParentPath(filePath), grantedUri)) {
            try {
                DocumentsContract.createDocument(ctx.getContentResolver(), parentDocument.getUri(),
                        "vnd.android.document/directory", FileUtils.getFileName(filePath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return documentFile.exists();
        } else {
            return false;
        }
    }
    /**
     * Maps the path through the saved tree, creating the file if needed, and opens a stream on it;
     * any failure, including a null document when the path cannot be mapped, is printed and gives
     * null. The caller must close the stream.
     */
    public static OutputStream openOutputStream2(Context ctx, String fileAbsPath, String mimeType) {
        try {
            DocumentFile f = obtainDocumentFile(ctx, fileAbsPath, getSavedUri(), mimeType);
            return ctx.getContentResolver().openOutputStream(f.getUri());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Plain string prefix test against the primary external storage path.
     */
    public static boolean isOutsideExternalStorage(String path) {
        return !path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath());
    }
    public static boolean canWriteFile(Context ctx, String path) {
        // False without a saved read-write tree grant or when the path cannot be mapped into the
        // tree.
        if (hasSavedTreePermission()) {
            DocumentFile f = SafFileHelper.findDocumentFile(ctx, path, SafFileHelper.getSavedUri());
            if (f != null) {
                if (f.exists()) {
                    // A document that does not pass exists() counts as writable. Otherwise the result
                    // of canWrite() is returned.
                    return f.canWrite();
                } else {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Deletes each bean through the resolver by its own Uri, using the tree lookup only to decide
     * whether deletion is allowed. The listener hears once per bean, true after a delete call and
     * false when skipped. The return counts delete calls made, not rows the resolver reports.
     */
    public static int deleteThumbnails(Context ctx, ArrayList<ThumbnailBean> beanList, MediaScanListener<ThumbnailBean>
            listener) {
        int deletedCount = 0;
        if (beanList == null || beanList.size() == 0) {
            return 0;
        }
        ContentResolver resolver = ctx.getContentResolver();
        int count = beanList.size();
        Uri uri = getSavedUri();
        // Permission and saved Uri are read once before the loop, so every bean gets the same
        // gate.
        boolean hasPermission = hasSavedTreePermission();
        for (int i = 0; i < count; i++) {
            ThumbnailBean bean = beanList.get(i);
            if(hasPermission) {
                DocumentFile f = SafFileHelper.findDocumentFile(ctx, bean.getPath(), uri);
                if (f != null) {
                    if (f.exists()) {
                        if (f.canWrite()) {
                            resolver.delete(bean.getUri(), null, null);
                            deletedCount += 1;
                            if (listener != null) {
                                listener.onItemProcessed(bean, true);
                            }
                        } else if (listener != null) {
                            listener.onItemProcessed(bean, false);
                        }
                    } else {
                        // As in canWriteFile, a document that fails exists() is treated as
                        // deletable.
                        resolver.delete(bean.getUri(), null, null);
                        deletedCount += 1;
                        if (listener != null) {
                            listener.onItemProcessed(bean, true);
                        }
                    }
                } else if (listener != null) {
                    listener.onItemProcessed(bean, false);
                }
            } else if (listener != null) {
                listener.onItemProcessed(bean, false);
            }
        }
        return deletedCount;
    }


}
