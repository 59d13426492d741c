package com.mivorio.dev86290.app252127;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Loads drawables from the activity icons typed array on a worker thread and delivers them
 * on the thread that constructed the loader.
 */
public final class ImageLoader {

    /**
     * Created on the constructing thread, so results are posted to that thread's looper. Construct
     * the loader on a thread that has one.
     */
    final Handler handler = new Handler();
    final DrawableCache cache;
    final LoadWorker worker = new LoadWorker(this);
    final ArrayList requests;
    /**
     * Weak references mean the loader keeps neither the context nor the typed array alive. The
     * worker reloads the array when it comes back null.
     */
    WeakReference contextRef = null;
    WeakReference typedArrayRef = null;
    private int iconArrayId = 0;
    Thread workerThread = new Thread(worker);

    ImageLoader(DrawableCache argCache, Context context) {
        cache = argCache;
        requests = new ArrayList();
        iconArrayId = R.array.activity_icons;
        contextRef = new WeakReference(context);
        Resources resources = context.getResources();
        if (resources != null) {
            typedArrayRef = new WeakReference(resources.obtainTypedArray(iconArrayId));
        }
    }

    /**
     * Queues the icon at index for the callback and runs the worker, which delivers it through the
     * handler.
     */
    public void load(int index, DrawableCallback callback) {
        LoadRequest request = new LoadRequest(this);
        request.index = index;
        request.callback = callback;
        synchronized (worker) {
            requests.add(request);
        }
        // A thread runs once; a finished worker thread is replaced.
        if (workerThread.getState() != Thread.State.NEW) {
            workerThread = new Thread(worker);
        }
        workerThread.start();
    }

    /**
     * A recycled array must not be read again. reloadTypedArray calls this first.
     */
    public void recycleTypedArray() {
        if (typedArrayRef != null) {
            final TypedArray typedArray = (TypedArray) typedArrayRef.get();
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
    }

    /**
     * Obtains a fresh array for the same icon array id. With null resources, only the recycle
     * happens.
     */
    public void reloadTypedArray(Resources resources) {
        recycleTypedArray();
        if (resources != null) {
            typedArrayRef = new WeakReference(resources.obtainTypedArray(iconArrayId));
        }
    }

}
