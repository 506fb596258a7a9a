/*
 * Timed wrappers for BitmapFactory's decode calls. Each overload notes the start time from
 * IxnodorTimer, runs the matching BitmapFactory method with the same arguments, and passes the
 * start time, the elapsed milliseconds, the caller-supplied class and method names and the type
 * "Image" to MobileDispatcher.insertCommonEvent. The event is recorded after the decode returns,
 * including when it returns null; if the decode throws, no event is recorded. No state is kept
 * between calls.
 */
package com.ixnodor.agent.app.mobile.g2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.TypedValue;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.io.FileDescriptor;
import java.io.InputStream;

/**
 * Extending BitmapFactory puts its nested Options type in scope, so the overloads can name it
 * unqualified.
 */
public class BitmapInjector extends BitmapFactory {
    /**
     * Event type sent with every record from this class.
     */
    private static final String eventType = "Image";

    public static Bitmap decodeByteArray(byte[] data, int offset, int length, String className, String method) {
        // Example: a decode starting at 1000 ms and ending at 1012 ms is recorded with start 1000
        // and duration 12.
        long start = IxnodorTimer.getIxnodorTimeMilli();
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length);
        MobileDispatcher.insertCommonEvent(start,IxnodorTimer.getIxnodorTimeMilli()-start,className,method,eventType);
        return bitmap;
    }

    public static Bitmap decodeByteArray(byte[] data, int offset, int length, Options opts, String className, String method) {
        long start = IxnodorTimer.getIxnodorTimeMilli();
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length, opts);
        MobileDispatcher.insertCommonEvent(start,IxnodorTimer.getIxnodorTimeMilli()-start,className,method,eventType);
        return bitmap;
    }

    public static Bitmap decodeFile(String pathName, String className, String method) {
        long start = IxnodorTimer.getIxnodorTimeMilli();
        Bitmap bitmap = BitmapFactory.decodeFile(pathName);
        MobileDispatcher.insertCommonEvent(start,IxnodorTimer.getIxnodorTimeMilli()-start,className,method,eventType);
        return bitmap;
    }

    public static Bitmap decodeFile(String pathName, Options opts, String className, String method) {
        long start = IxnodorTimer.getIxnodorTimeMilli();
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, opts);
        MobileDispatcher.insertCommonEvent(start,IxnodorTimer.getIxnodorTimeMilli()-start,className,method,eventType);
        return bitmap;
    }

    public static Bitmap decodeFileDescriptor(FileDescriptor fd, String className, String method) {
        long start = IxnodorTimer.getIxnodorTimeMilli();
        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fd);
        MobileDispatcher.insertCommonEvent(start,IxnodorTimer.getIxnodorTimeMilli()-start,className,method,eventType);
        return bitmap;
    }

    public static Bitmap decodeFileDescriptor(FileDescriptor fd, Rect outPadding,Options opts, String className, String method) {
        long start = IxnodorTimer.getIxnodorTimeMilli();
        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fd,outPadding,opts);
        MobileDispatcher.insertCommonEvent(start,IxnodorTimer.getIxnodorTimeMilli()-start,className,method,eventType);
        return bitmap;
    }

    /**
     * The className and method arguments only label the event; they never reach BitmapFactory.
     */
    public static Bitmap decodeResource(Resources res, int id, String className, String method) {
        long start = IxnodorTimer.getIxnodorTimeMilli();
        Bitmap bitmap = BitmapFactory.decodeResource(res, id);
        MobileDispatcher.insertCommonEvent(start,IxnodorTimer.getIxnodorTimeMilli()-start,className,method,eventType);
        return bitmap;
    }

    public static Bitmap decodeResource(Resources res,int id, Options opts, String className, String method) {
        long start = IxnodorTimer.getIxnodorTimeMilli();
        Bitmap bitmap = BitmapFactory.decodeResource(res,id,opts);
        MobileDispatcher.insertCommonEvent(start,IxnodorTimer.getIxnodorTimeMilli()-start,className,method,eventType);
        return bitmap;
    }

    /**
     * Despite its name, this overload times BitmapFactory.decodeResourceStream and passes all five
     * of its arguments through.
     */
    public static Bitmap decodeResource(Resources res, TypedValue value, InputStream is, Rect pad, Options opts, String className, String method){
        long start = IxnodorTimer.getIxnodorTimeMilli();
        Bitmap bitmap = BitmapFactory.decodeResourceStream(res,value,is,pad,opts);
        MobileDispatcher.insertCommonEvent(start,IxnodorTimer.getIxnodorTimeMilli()-start,className,method,eventType);
        return bitmap;
    }

    /**
     * Despite its name, this overload times BitmapFactory.decodeStream on the given stream.
     */
    public static Bitmap decodeResource(InputStream is, String className, String method){
        long start = IxnodorTimer.getIxnodorTimeMilli();
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        MobileDispatcher.insertCommonEvent(start,IxnodorTimer.getIxnodorTimeMilli()-start,className,method,eventType);
        return bitmap;
    }

    /**
     * Like the overload above, but the padding rectangle and options also go to decodeStream.
     */
    public static Bitmap decodeResource(InputStream is, Rect outPadding, Options opts, String className, String method){
        long start = IxnodorTimer.getIxnodorTimeMilli();
        Bitmap bitmap = BitmapFactory.decodeStream(is,outPadding,opts);
        MobileDispatcher.insertCommonEvent(start,IxnodorTimer.getIxnodorTimeMilli()-start,className,method,eventType);
        return bitmap;
    }


}
