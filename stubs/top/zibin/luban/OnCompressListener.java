/*
 * Stand-in for the image compressor's listener: called on the main thread when compressing starts,
 * with the compressed file, or with the error.
 */
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
