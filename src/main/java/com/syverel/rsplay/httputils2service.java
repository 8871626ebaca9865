/*
 * _submitjob posts the job to the main thread, where _executejob numbers it, builds the request,
 * copies the client with the job's timeout and enqueues the call. OkHttp's callback fills the
 * job's response, writes a successful body to a file named by the task number, and _completejob
 * stores the outcome and raises JobDone back on the main thread. _process_globals sets up the
 * client and the folder once, either from onCreate or lazily from _submitjob.
 */
package com.syverel.rsplay;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.Map;

import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

/**
 * The service behind httpjob: holds the one OkHttp client, sends each job's request on OkHttp's own
 * threads, saves the reply body to a temporary file and raises JobDone on the job's target from the
 * main thread.
 */
public class httputils2service extends android.app.Service {
    public static Class<?> getObject() {
        return httputils2service.class;
    }

    public anywheresoftware.b4a.keywords.Common __c = null;
    /** The shared client; each request gets a copy of it with its own timeouts. */
    public static okhttp3.OkHttpClient _hc = null;
    /** Folder of the reply bodies, one file per task. */
    public static String _tempfolder = "";
    /**
     * Numbers the tasks from 1 within this process; the number names the body file and goes with
     * the JobDone event.
     */
    public static int _taskcounter = 0;

    public static void _process_globals() throws Exception {
        if (_hc == null) {
            _hc = new okhttp3.OkHttpClient.Builder()
                    .connectTimeout(30000, TimeUnit.MILLISECONDS)
                    .readTimeout(30000, TimeUnit.MILLISECONDS)
                    .writeTimeout(30000, TimeUnit.MILLISECONDS)
                    .build();
        }
        // Set once; with no application context yet, the folder goes under java.io.tmpdir and
        // stays there for the life of the process.
        if ("".equals(_tempfolder)) {
            android.content.Context ctx = BA.applicationContext;
            java.io.File dir = ctx != null ? new java.io.File(ctx.getCacheDir(), "httpjobs")
                    : new java.io.File(System.getProperty("java.io.tmpdir"), "rsplay-httpjobs");
            dir.mkdirs();
            _tempfolder = dir.getAbsolutePath();
        }
    }

    /**
     * Queues the job. The request goes out only after the current sub has returned, so headers and
     * the timeout that the caller sets right after _download or _poststring are on it.
     */
    public static String _submitjob(final httpjob _job) throws Exception {
        // Makes sure the client and folder exist even when the service's onCreate has not run.
        _process_globals();
        // A delay of 0 still defers the run to a later turn of the main thread's message loop.
        BA.post(new Runnable() {
            @Override
            public void run() {
                _executejob(_job);
            }
        }, 0);
        return "";
    }

    private static void _executejob(final httpjob _job) {
        final int taskId;
        // The lock keeps the numbers unique if jobs are started from more than one thread.
        synchronized (httputils2service.class) {
            taskId = ++_taskcounter;
        }
        final OkHttpRequest req = _job._req;
        final okhttp3.Request request;
        try {
            // A builder with no URL fails here; the job then completes as a failure without any
            // network call.
            request = req.builder.build();
        } catch (Exception e) {
            _completejob(_job, taskId, false, String.valueOf(e.getMessage()), null);
            return;
        }
        // newBuilder shares the connection pool and dispatcher of _hc and changes only the three
        // timeouts, all set to the job's one value, 30000 ms unless the caller changed it.
        okhttp3.OkHttpClient client = _hc.newBuilder()
                .connectTimeout(req.timeout, TimeUnit.MILLISECONDS)
                .readTimeout(req.timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(req.timeout, TimeUnit.MILLISECONDS)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, java.io.IOException e) {
                // Some IOExceptions carry no message; the class name then takes its place, so the
                // error text is never empty.
                String msg = e.getMessage();
                if (msg == null || msg.length() == 0) {
                    msg = e.getClass().getName();
                }
                _completejob(_job, taskId, false, msg, null);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                // Runs on an OkHttp thread: the body is read here, never on the main thread.
                OkHttpResponse res = new OkHttpResponse();
                res.statusCode = response.code();
                res.reason = response.message();
                res.headers = new LinkedHashMap<String, Object>();
                // toMultimap gives lower-case names, each with the list of its values.
                for (java.util.Map.Entry<String, java.util.List<String>> e : response.headers().toMultimap().entrySet()) {
                    res.headers.put(e.getKey(), new java.util.ArrayList<Object>(e.getValue()));
                }
                okhttp3.ResponseBody body = response.body();
                // The response is stored before the body is read, so status and headers stay
                // available even if reading fails.
                _job._response = res;
                try {
                    // contentLength is -1 when the length is unknown.
                    res.contentLength = body == null ? -1 : body.contentLength();
                    if (response.isSuccessful()) {
                        // Task 7 writes <tempfolder>/7; an existing file of that name, such as one
                        // left by an earlier process, is overwritten.
                        java.io.File out = new java.io.File(_tempfolder, String.valueOf(taskId));
                        try (java.io.InputStream in = body.byteStream();
                             java.io.OutputStream os = new java.io.FileOutputStream(out)) {
                            byte[] buf = new byte[8192];
                            int n;
                            while ((n = in.read(buf)) > 0) {
                                os.write(buf, 0, n);
                            }
                        }
                        _completejob(_job, taskId, true, "", out.getAbsolutePath());
                    } else {
                        String text = body == null ? "" : body.string();
                        // The body is the error message; an empty body gives the status reason.
                        _completejob(_job, taskId, false, text.length() > 0 ? text : res.reason, null);
                    }
                } catch (Exception ex) {
                    _completejob(_job, taskId, false, String.valueOf(ex.getMessage()), null);
                } finally {
                    // Closing in finally releases the connection on every path, including an error
                    // reply whose body was not read.
                    response.close();
                }
            }
        });
    }

    /**
     * Fills the job's result and raises JobDone(job) with the job as sender on its target's BA, from the
     * main thread.
     */
    private static void _completejob(httpjob _job, int taskId, boolean success, String errorMessage, String file) {
        _job._success = success;
        // A success always has an empty error message; a null message on failure becomes empty.
        _job._errormessage = success ? "" : (errorMessage == null ? "" : errorMessage);
        _job._bodyfile = file;
        BA targetBA = _job._targetba();
        // The task number and the job as sender go with the event, which the BA delivers on its
        // main thread.
        targetBA.raiseEventFromDifferentThread(_job, null, taskId, "jobdone", false, new Object[]{_job});
    }

    /** The request of one job: built by _download or _poststring, sent later. */
    public static class OkHttpRequest {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        /**
         * Milliseconds; used for connect, read and write alike.
         */
        int timeout = 30000;

        public void SetHeader(String name, String value) {
            builder.header(name, value);
        }

        public void setTimeout(int ms) {
            timeout = ms;
        }
    }

    /**
     * The reply of one job. A job that never got a reply keeps the empty one: status 0, no headers.
     */
    public static class OkHttpResponse {
        int statusCode = 0;
        String reason = "";
        /**
         * Stays -1 until a reply with a known length arrives.
         */
        long contentLength = -1;
        LinkedHashMap<String, Object> headers = new LinkedHashMap<String, Object>();

        public int getStatusCode() {
            return statusCode;
        }

        public long getContentLength() {
            return contentLength;
        }

        /** Lower-case header names, each mapped to a java.util.List of its values. */
        public Map GetHeaders() {
            return (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map) headers);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context is set before _process_globals, so the body folder goes under
        // the app's cache dir.
        if (BA.applicationContext == null) {
            BA.applicationContext = getApplication();
        }
        try {
            _process_globals();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int onStartCommand(android.content.Intent intent, int flags, int startId) {
        // The service only needs to exist; a start command does nothing and the system does not
        // restart it.
        return START_NOT_STICKY;
    }

    @Override
    public android.os.IBinder onBind(android.content.Intent intent) {
        return null;
    }
}
