/*
 * A job is initialized with a name and a target. _download or _poststring then replaces the
 * request and response and hands the job to httputils2service, and the caller may still change the
 * request until its sub returns. When the reply comes, the service fills _success, _errormessage,
 * _response and _bodyfile and raises JobDone on _targetba(). The body lives in a temporary file,
 * so _getstring or _getinputstream must be read before _release deletes it.
 */
package com.syverel.rsplay;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.streams.File;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * One HTTP request. _download or _poststring builds it, the caller then sets headers and the
 * timeout on _getrequest(), and httputils2service sends it once the current sub has returned.
 * JobDone(job) is raised on the target, with the job as sender, on success and on failure.
 */
public class httpjob extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    private static HashMap<String, Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.syverel.rsplay.httpjob");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", com.syverel.rsplay.httpjob.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public String _jobname = "";
public boolean _success = false;
public String _errormessage = "";
public Object _target = null;
/**
 * Free for the caller: the page keeps the send time here and reads it back after JobDone.
 */
public Object _tag = null;
public Object _vvvvvvvvvvvvvvvvvvvvvvvvvvvvvv3 = null;
public httputils2service.OkHttpRequest _req = null;
/**
 * Never null: a job that got no reply keeps an empty response (status 0, no headers).
 */
public httputils2service.OkHttpResponse _response = null;
/**
 * The saved body of a successful reply; deleted by _release.
 */
public String _bodyfile = null;
/**
 * The BA given to _initialize (the caller's).
 */
public BA _callerba = null;
public String  _class_globals() throws Exception{
_jobname = "";
_success = false;
_errormessage = "";
// Placeholders until _initialize and the caller overwrite them.
_target = new Object();
_tag = new Object();
_vvvvvvvvvvvvvvvvvvvvvvvvvvvvvv3 = new Object();
_req = new httputils2service.OkHttpRequest();
_response = new httputils2service.OkHttpResponse();
_bodyfile = null;
return "";
}
public String  _initialize(BA _ba,String _name,Object _targetmodule) throws Exception{
innerInitialize(_ba);
_jobname = _name;
_target = _targetmodule;
_callerba = _ba;
return "";
}
/**
 * Prepares a GET of the link and queues it.
 */
public String  _download(String _link) throws Exception{
// A fresh request and an empty response each time, so a reused job carries nothing over from its
// last run.
_req = new httputils2service.OkHttpRequest();
_req.builder.url(_link).get();
_response = new httputils2service.OkHttpResponse();
httputils2service._submitjob(this);
return "";
}
/**
 * Prepares a POST of the text, sent form-encoded as it is, and queues it.
 */
public String  _poststring(String _link,String _text) throws Exception{
_req = new httputils2service.OkHttpRequest();
// The text is encoded as UTF-8 bytes and is not URL-encoded here.
_req.builder.url(_link).post(okhttp3.RequestBody.create(_text.getBytes("UTF8"),
        okhttp3.MediaType.parse("application/x-www-form-urlencoded")));
_response = new httputils2service.OkHttpResponse();
httputils2service._submitjob(this);
return "";
}
public httputils2service.OkHttpRequest  _getrequest() throws Exception{
return _req;
}
/**
 * The body of a successful reply as UTF-8 text.
 */
public String  _getstring() throws Exception{
// A failed job, or one already released, has no body file and gives an empty string.
if (_bodyfile == null) {
return "";
}
// The whole file is read into memory at once.
return new String(java.nio.file.Files.readAllBytes(new java.io.File(_bodyfile).toPath()), "UTF8");
}
/**
 * The body of a successful reply as a stream.
 */
public File.InputStreamWrapper  _getinputstream() throws Exception{
// Without a body file an empty stream is returned instead of null.
java.io.InputStream in = _bodyfile == null ? new java.io.ByteArrayInputStream(new byte[0])
        : new java.io.FileInputStream(_bodyfile);
return (File.InputStreamWrapper) AbsObjectWrapper.ConvertToWrapper(new File.InputStreamWrapper(), in);
}
/**
 * Deletes the saved body.
 */
public String  _release() throws Exception{
if (_bodyfile != null) {
// The delete result is ignored; the path is dropped either way, so a second call does nothing.
new java.io.File(_bodyfile).delete();
_bodyfile = null;
}
return "";
}
/**
 * The BA that JobDone is raised on: the target's own BA when it is a B4A class, else the one given to
 * _initialize.
 */
public BA  _targetba() {
// A B4A class that has not been initialized has no BA and falls through to the caller's BA.
if (_target instanceof B4AClass.ImplB4AClass && ((B4AClass.ImplB4AClass) _target).getBA() != null) {
return ((B4AClass.ImplB4AClass) _target).getBA();
}
// The job's own BA is the last resort when _callerba was never set.
return _callerba != null ? _callerba : ba;
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
