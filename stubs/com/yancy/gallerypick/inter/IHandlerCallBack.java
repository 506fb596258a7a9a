// Stand-in for the GalleryPick library's picker callback:
// the picker opens, returns the chosen image paths, is cancelled, closes, or fails.
package com.yancy.gallerypick.inter;

import java.util.List;

public interface IHandlerCallBack {
    void onStart();

    void onSuccess(List<String> photoList);

    void onCancel();

    void onFinish();

    void onError();
}
