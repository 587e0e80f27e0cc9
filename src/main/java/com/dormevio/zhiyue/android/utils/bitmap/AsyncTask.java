package com.dormevio.zhiyue.android.utils.bitmap;

/**
 * Android 的 AsyncTask: execute() 在调用线程执行 onPreExecute, doInBackground 在后台线程, onPostExecute 回到主线程
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
