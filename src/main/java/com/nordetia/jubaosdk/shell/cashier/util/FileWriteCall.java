package com.nordetia.jubaosdk.shell.cashier.util;

import com.nordetia.jubaosdk.common.core.AbstractCall;
import com.nordetia.jubaosdk.common.core.Dispatcher;
import com.nordetia.jubaosdk.common.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes bytes to a new file named by the time and extension; the callback gets the path. */
public class FileWriteCall extends AbstractCall {
    private final byte[] data;
    private final String extension;

    public FileWriteCall(Dispatcher dispatcher, byte[] data, String extension) {
        super(dispatcher);
        this.data = data;
        this.extension = extension == null ? "" : extension;
    }

    @Override
    protected Object execute() throws Exception {
        File file = FileUtil.createFile("paycode_" + System.currentTimeMillis() + extension);
        if (file == null) {
            throw new IOException("cannot create the image file");
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }
}
