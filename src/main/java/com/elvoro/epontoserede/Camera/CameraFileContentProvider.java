/*
 * Lets the camera app write the photo into a single app-private file through a content URI.
 * Whatever URI is asked for, openFile creates that file if needed and opens it in the requested
 * mode. There is no table behind it, so the query and change operations do nothing.
 */
package com.elvoro.epontoserede.Camera;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.elvoro.epontoserede.Utils.Constantes;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Hands the camera app the file getFilesDir()/arquivo_foto.jpg to write the photo into
 * (MediaStore.EXTRA_OUTPUT), where PontoIndividual and PontoEquipeOpcoes read it afterwards.
 */
public class CameraFileContentProvider extends ContentProvider {

    /**
     * The last path segment names the file, but openFile never reads the URI, so every URI opens
     * the same file.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.elvoro.epontoserede.Camera.CameraFileContentProvider/" + Constantes.ARQUIVO_FOTO);

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File arquivo = new File(getContext().getFilesDir(), Constantes.ARQUIVO_FOTO);

        if (!arquivo.exists()) {
            try {
                arquivo.createNewFile();
            } catch (IOException e) {
                // openFile may only throw FileNotFoundException, so a failed create is rethrown as
                // one with the same message.
                throw new FileNotFoundException(e.getMessage());
            }
        }

        //a câmera grava cada foto por inteiro: o arquivo não guarda o fim da foto anterior
        int modo = ParcelFileDescriptor.parseMode(mode);
        // Traced: "w" and "rw" both carry the write bit (MODE_READ_WRITE includes it) and gain
        // MODE_TRUNCATE, while "r" does not and leaves the file as it is.
        if ((modo & ParcelFileDescriptor.MODE_WRITE_ONLY) != 0) {
            modo |= ParcelFileDescriptor.MODE_TRUNCATE;
        }

        return ParcelFileDescriptor.open(arquivo, modo);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports JPEG, matching the only file served.
        return "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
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
