package com.syverel.rsplay;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.streams.File;

public class b4xmainpage extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    public Common __c = null;
    public String _host_name = "";
    public _serverdata _server = null;
    public B4XViewWrapper.XUI _xui = null;

    // Loads an image into a view: from the local cache if present, otherwise downloads it
    // from the server (when available), falling back to the bundled logo.
    public static class ResumableSub_LoadImage extends BA.ResumableSub {
        String _filename = "";
        httpjob _j = null;
        File.OutputStreamWrapper _out = null;
        b4xmainpage parent;
        B4XViewWrapper _imageview;
        String _url;
        String _dir;

        public ResumableSub_LoadImage(b4xmainpage parent, B4XViewWrapper imageView, String url, String dir) {
            this.parent = parent;
            this._imageview = imageView;
            this._url = url;
            this._dir = dir;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    // State -1 means finished, so any later resume call returns without doing
                    // anything.
                    case -1:
                        return;

                    case 0:
                        state = 1;
                        _filename = parent._getfilename(_url);
                        continue;

                    case 1:
                        state = 14;
                        // Any cached file wins, even when the server is available, so a stored
                        // image is never refreshed here. A missing file with no server skips the
                        // download and shows the logo.
                        if (File.Exists(_dir, _filename)) {
                            state = 3;
                        } else if (parent._server.IsAvailable) {
                            state = 5;
                        } else {
                            state = 13;
                        }
                        continue;

                    case 3:
                        // Cached file exists
                        state = 14;
                        // The true flag keeps the aspect ratio while fitting the bitmap to the
                        // view's size.
                        _imageview.SetBitmap(B4XViewWrapper.XUI.LoadBitmapResize(_dir, _filename,
                                _imageview.getWidth(), _imageview.getHeight(), true).getObject());
                        continue;

                    case 5:
                        state = 6;
                        (_j = new httpjob())._initialize(ba, "", parent);
                        _j._download(parent._host_name + _url);
                        Common.WaitFor("jobdone", ba, this, _j);
                        // WaitFor registers this sub for the job's "jobdone" event. Setting state
                        // 15 before returning makes the next resume call read the finished job
                        // from result[0].
                        state = 15;
                        return;

                    case 15:
                        state = 6;
                        _j = (httpjob) result[0];
                        continue;

                    case 6:
                        state = 11;
                        if (_j._success) {
                            state = 8;
                        } else {
                            state = 10;
                        }
                        continue;

                    case 8:
                        // Save the downloaded image, then show it
                        state = 11;
                        _out = new File.OutputStreamWrapper();
                        // Passing false overwrites any existing file instead of appending to it.
                        _out = File.OpenOutput(_dir, _filename, false);
                        File.Copy2(_j._getinputstream().getObject(), _out.getObject());
                        _out.Close();
                        _imageview.SetBitmap(B4XViewWrapper.XUI.LoadBitmapResize(_dir, _filename,
                                _imageview.getWidth(), _imageview.getHeight(), true).getObject());
                        continue;

                    case 10:
                        state = 11;
                        // Nothing is written to the cache after a failed download, so a later call
                        // tries again.
                        _imageview.SetBitmap(B4XViewWrapper.XUI.LoadBitmapResize(File.getDirAssets(), "logo.jpg",
                                _imageview.getWidth(), _imageview.getHeight(), true).getObject());
                        continue;

                    case 11:
                        state = 14;
                        // Both download outcomes reach this step, so the job is released whether
                        // it succeeded or not. The cache and no-server paths never create a job
                        // and skip it.
                        _j._release();
                        continue;

                    case 13:
                        state = 14;
                        _imageview.SetBitmap(B4XViewWrapper.XUI.LoadBitmapResize(File.getDirAssets(), "logo.jpg",
                                _imageview.getWidth(), _imageview.getHeight(), true).getObject());
                        continue;

                    case 14:
                        state = -1;
                        continue;

                    default:
                        continue;
                }
            }
        }
    }
}
