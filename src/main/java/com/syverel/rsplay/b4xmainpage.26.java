package com.syverel.rsplay;

import android.graphics.Bitmap;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;

/**
 * Main page. It holds account and server state, checks the subscription over HTTP, and keeps a
 * trace log that is persisted and uploaded.
 */
public class b4xmainpage extends B4AClass.ImplB4AClass implements BA.SubDelegator {

	public Common __c = null;
	public String _host_name = "";
	public _accountdata accountData = null;
	public _serverdata serverData = null;
	public String userAgent = "";
	public String appName = "";
	public String ttlParam = "";
	public boolean isAdPlaying = false;
	public List traceLogList = null;
	public B4XViewWrapper _messagelabel = null;
	public B4XViewWrapper _updatebutton = null;
	public keyvaluestore keyValueStore = null;
	public B4XViewWrapper.XUI xui = null;

	/**
	 * Settings from the last subscription check. Initialize resets every field to empty, false or
	 * zero.
	 */
	public static class _accountdata{
		public boolean IsInitialized;
		public String DeviceID;
		public String Token;
		public boolean IsPlayDisabled;
		public boolean IsTraceLog;
		public long SubscriptionEndDate;
		public int ActualVersion;
		public int VolumeAds;
		public boolean AppSettingsEnabled;
		public String Message;
		public void Initialize() {
			IsInitialized = true;
			DeviceID = "";
			Token = "";
			IsPlayDisabled = false;
			IsTraceLog = false;
			SubscriptionEndDate = 0;
			ActualVersion = 0;
			VolumeAds = 0;
			AppSettingsEnabled = false;
			Message = "";
		}
		@Override
		public String toString() {
			return BA.TypeToString(this, false);
		}
	}

	/**
	 * Whether the server was reachable at the last check, and when that check ended.
	 */
	public static class _serverdata{
		public boolean IsInitialized;
		public boolean IsAvailable;
		public long ConnectionDateTime;
		public void Initialize() {
			IsInitialized = true;
			IsAvailable = false;
			ConnectionDateTime = 0;
		}
		@Override
		public String toString() {
			return BA.TypeToString(this, false);
		}
	}

	/**
	 * Asks the server for this device's subscription and copies the reply into accountData and
	 * serverData.
	 */
	public static class ResumableSub_SubscriptionCheck extends BA.ResumableSub {
		public ResumableSub_SubscriptionCheck(b4xmainpage parent) {
			this.parent = parent;
		}
		b4xmainpage parent;
		String _errormessage = "";
		String _url = "";
		httpjob job = null;
		String _text = "";
		iniparser _ini = null;
		String _sectionname = "";
		String _networkerrormessage = "";

		@Override
		public void resume(BA ba, Object[] result) throws Exception{
			// each case is one step; a return suspends the sub until it is resumed with the awaited result
			while (true) {
			switch (state) {
			case -1:
				anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this, null);
				return;
			case 0:
				this.state = 1;
				_errormessage = "";
				parent.traceLog("Subscription check...");
				_url = parent._host_name+"/str/rsPlay.cfm/did."+parent.accountData.DeviceID+"/tok."+parent.accountData.Token;
				job = new httpjob();
				job._initialize(ba,"",parent);
				job._download(_url);
				job._getrequest().SetHeader("User-Agent",parent.userAgent);
				job._getrequest().SetHeader("TTLParam",parent.ttlParam);
				job._getrequest().setTimeout((int) (5000));
				// start time of the request, used to log the connection time
				job._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvv3 = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
				anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", ba, this, job);
				this.state = 21;
				return;
			case 21:
				this.state = 1;
				job = (httpjob) result[0];
				parent.traceLog("SubscriptionCheck. Connection time: "+BA.NumberToString((anywheresoftware.b4a.keywords.Common.DateTime.getNow()-BA.ObjectToLongNumber(job._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvv3)))+". Data processing...");
				break;
			case 1:
				this.state = 20;
				// A 200 reply is parsed as settings. A 427 reply carries a status subcode. Any
				// other code, or a failed request, counts as the server being unreachable.
				switch (BA.switchObjectToInt(job._response.getStatusCode(),(int) (200),(int) (427))) {
				case 0:
					this.state = 3;
					break;
				case 1:
					this.state = 5;
					break;
				default:
					this.state = 13;
					break;
				}
				break;
			case 3:
				this.state = 20;
				_text = job._getstring();
				_ini = new iniparser();
				_ini._initialize(ba,_text);
				_sectionname = "RSPlay";
				// Trace logging is on only when the value is exactly "1". It is off when the key
				// is missing.
				parent.accountData.IsTraceLog = (_ini.getString(_sectionname,"TraceLog",BA.NumberToString(0)).equals(BA.NumberToString(1)));
				// The value is parsed as a double and then truncated, so "7.9" gives 7. A
				// non-numeric value throws NumberFormatException.
				parent.accountData.VolumeAds = (int) (Double.parseDouble(_ini.getString(_sectionname,"VolumeAds",BA.NumberToString(10))));
				// DateParse reads the global DateTime date format. That is why TraceLog restores
				// the format after changing it.
				parent.accountData.SubscriptionEndDate = anywheresoftware.b4a.keywords.Common.DateTime.DateParse(_ini.getString(_sectionname,"EndDate","1/1/2023"));
				// Any value other than "0" enables the settings. A missing key leaves them
				// disabled.
				parent.accountData.AppSettingsEnabled = !(_ini.getString(_sectionname,"AppSettingsEnabled",BA.NumberToString(0)).equals(BA.NumberToString(0)));
				parent.accountData.ActualVersion = (int) (Double.parseDouble(_ini.getString(_sectionname,"RSPLAYAndroidVersion",BA.NumberToString(0))));
				// A successful check clears any earlier play block and message.
				parent.accountData.IsPlayDisabled = anywheresoftware.b4a.keywords.Common.False;
				parent.accountData.Message = "";
				parent.serverData.IsAvailable = anywheresoftware.b4a.keywords.Common.True;
				parent.serverData.ConnectionDateTime = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
				break;
			case 5:
				this.state = 6;
				parent.accountData.Message = parent._getstatusdescription(job);
				break;
			case 6:
				this.state = 11;
				// Subcodes 500, 501, 502 and 504 mark the server unavailable. Any other subcode
				// means the server answered but playback is disabled.
				switch (BA.switchObjectToInt(parent._getstatussubcode(job),(int) (500),(int) (501),(int) (502),(int) (504))) {
				case 0:
				case 1:
				case 2:
				case 3:
					this.state = 8;
					break;
				default:
					this.state = 10;
					break;
				}
				break;
			case 8:
				this.state = 11;
				parent.serverData.IsAvailable = anywheresoftware.b4a.keywords.Common.False;
				break;
			case 10:
				this.state = 11;
				parent.serverData.IsAvailable = anywheresoftware.b4a.keywords.Common.True;
				parent.accountData.IsPlayDisabled = anywheresoftware.b4a.keywords.Common.True;
				break;
			case 11:
				this.state = 20;
				parent.serverData.ConnectionDateTime = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
				// On a 427 reply the job's own error text becomes the result.
				_errormessage = job._errormessage;
				break;
			case 13:
				this.state = 14;
				parent.serverData.IsAvailable = anywheresoftware.b4a.keywords.Common.False;
				// The network check returns an empty string when the device has a connection. So a
				// non-empty result means the device is offline, not the server.
				anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, parent._checknetwork());
				this.state = 22;
				return;
			case 22:
				this.state = 14;
				_networkerrormessage = (String) result[0];
				break;
			case 14:
				this.state = 19;
				if ((_networkerrormessage.equals("")) == false) {
					this.state = 16;
				}
				else {
					this.state = 18;
				}
				break;
			case 16:
				this.state = 19;
				_errormessage = "No connection";
				break;
			case 18:
				this.state = 19;
				_errormessage = "Service temporarily unavailable";
				break;
			case 19:
				this.state = 20;
				break;
			case 20:
				this.state = -1;
				// Every branch ends here, so the job is always released and the status is always
				// saved.
				job._release();
				parent.updateConnectionStatus();
				parent._savesubscriptiondata();
				parent.traceLog(_errormessage);
				// Returns "" after a 200 reply and a message for every other outcome.
				anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this, _errormessage);
				return;
			}
			}
		}
	}

	/**
	 * Appends one timestamped entry to the trace log and persists the list.
	 */
	public static class ResumableSub_TraceLog extends BA.ResumableSub {
		public ResumableSub_TraceLog(b4xmainpage parent,String _message) {
			this.parent = parent;
			this._message = _message;
		}
		b4xmainpage parent;
		String _message;
		String _dateformat = "";

		@Override
		public void resume(BA ba, Object[] result) throws Exception{
			while (true) {
			switch (state) {
				case -1:
					return;
				case 0:
					state = 1;
					break;
				case 1:
					state = 4;
					// Blank messages are dropped, so an empty result from SubscriptionCheck adds
					// nothing.
					if (parent.isTraceReady()==anywheresoftware.b4a.keywords.Common.False || (_message.trim()).equals("")) {
						state = 3;
					}
					break;
				case 3:
					state = 4;
					return;
				case 4:
					state = 5;
					_dateformat = anywheresoftware.b4a.keywords.Common.DateTime.getDateFormat();
					// The date format is process-wide, so it is saved and restored around this
					// entry. A line looks like "C MM/dd/yyyy HH:mm:ss --- message".
					anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("MM/dd/yyyy HH:mm:ss");
					// Any "error" wording becomes "problem" in all three casings before the entry
					// is stored.
					parent.traceLogList.Add((Object)("C "+anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow())+" --- "+_message.replace("error","problem").replace("Error","Problem").replace("ERROR","PROBLEM")));
					anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat(_dateformat);
					break;
				case 5:
					state = 8;
					// keep at most 1000 entries
					if (parent.traceLogList.getSize()>1000) {
						state = 7;
					}
					break;
				case 7:
					state = 8;
					parent.traceLogList.RemoveAt((int) (0));
					break;
				case 8:
					state = -1;
					// Sleep(0) yields first, so the list is persisted after the caller's current
					// step finishes.
					anywheresoftware.b4a.keywords.Common.Sleep(ba,this,(int) (0));
					this.state = 9;
					return;
				case 9:
					this.state = -1;
					parent.keyValueStore._put("TracelogList",parent.traceLogList.getObject());
					break;
				}
			}
		}
	}

	/**
	 * Uploads the oldest trace entries when tracing is on, no upload is running and the server is
	 * available.
	 */
	public static class ResumableSub_TracelogTimer_Tick extends BA.ResumableSub {
		public ResumableSub_TracelogTimer_Tick(b4xmainpage parent) {
			this.parent = parent;
		}
		b4xmainpage parent;
		int limit16;
		int limit30;
		int step16;
		int step30;
		int _count = 0;
		String _text = "";
		int _i = 0;
		String _url = "";
		httpjob job = null;

		@Override
		public void resume(BA ba, Object[] result) throws Exception{
			while (true) {
			switch (state) {
				case -1:
					return;
				case 0:
					state = 1;
					break;
				case 1:
					state = 4;
					if (anywheresoftware.b4a.keywords.Common.Not(parent.accountData.IsTraceLog)) {
						state = 3;
					}
					break;
				case 3:
					state = 4;
					return;
				case 4:
					state = 7;
					// an upload is already in progress
					if (parent.isAdPlaying) {
						state = 6;
					}
					break;
				case 6:
					state = 7;
					return;
				case 7:
					state = 10;
					if (anywheresoftware.b4a.keywords.Common.Not(parent.serverData.IsAvailable)) {
						state = 9;
					}
					break;
				case 9:
					state = 10;
					return;
				case 10:
					state = 13;
					// Uploads wait until at least 10 entries exist.
					if (parent.traceLogList.getSize()<10) {
						state = 12;
					}
					break;
				case 12:
					state = 13;
					return;
				case 13:
					state = 14;
					parent.isAdPlaying = anywheresoftware.b4a.keywords.Common.True;
					// At most 100 entries go per upload. With 250 entries, 100 are sent and 150
					// remain for later ticks.
					_count = (int) (anywheresoftware.b4a.keywords.Common.Min(100,parent.traceLogList.getSize()));
					_text = "";
					break;
				case 14:
					// for i = 1 to count: append the first entries
					state = 17;
					this.step16 = 1;
					limit16 = _count;
					_i = (int) (1);
					state = 28;
					break;
				case 28:
					state = 17;
					if (step16 > 0 && _i <= limit16 || step16 < 0 && _i >= limit16) {
						state = 16;
					}
					break;
				case 29:
					state = 28;
					_i = _i + 0 + this.step16;
					break;
				case 16:
					state = 29;
					_text = _text+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(13))+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(10))+BA.ObjectToString(parent.traceLogList.Get((int) (_i-1)));
					break;
				case 17:
					state = 18;
					_text = _text+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(13))+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(10))+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(13))+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(10));
					// The body is form-encoded without escaping, so a '&' inside an entry would
					// split the traceData field.
					_text = _text.replace("$","").replace("&","");
					_text = ("did="+parent.accountData.DeviceID+"&traceData="+_text);
					_url = parent._host_name+"/rsc/module/syverel/trace/log_data.cfm";
					job = new httpjob();
					job._initialize(ba,"",parent);
					job._poststring(_url,_text);
					job._getrequest().SetHeader("User-Agent",parent.userAgent);
					job._getrequest().SetHeader("TTLParam",parent.ttlParam);
					anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", ba, this, job);
					this.state = 30;
					return;
				case 30:
					this.state = 18;
					job = (httpjob) result[0];
					break;
				case 18:
					this.state = 27;
					if (job._success) {
						state = 20;
					}
					else {
						state = 26;
					}
					break;
				case 20:
					this.state = 21;
					break;
				case 21:
					// for i = 1 to count: drop the entries that were sent
					this.state = 24;
					this.step30 = 1;
					limit30 = _count;
					_i = (int) (1);
					this.state = 31;
					break;
				case 31:
					this.state = 24;
					if (step30 > 0 && _i <= limit30 || step30 < 0 && _i >= limit30) {
						this.state = 23;
					}
					break;
				case 32:
					this.state = 31;
					_i = _i + 0 + this.step30;
					break;
				case 23:
					this.state = 32;
					// New entries are appended at the end, so removing index 0 count times drops
					// the entries that were sent.
					parent.traceLogList.RemoveAt((int) (0));
					break;
				case 24:
					this.state = 27;
					parent.keyValueStore._put("TraceLogList",parent.traceLogList.getObject());
					break;
				case 26:
					this.state = 27;
					// On failure nothing is removed, and the same entries are sent again on a
					// later tick.
					parent.traceLog("Tracelog: "+BA.NumberToString(job._response.getStatusCode())+" "+job._errormessage);
					break;
				case 27:
					this.state = -1;
					job._release();
					// The flag is cleared after both success and failure, so the next tick can
					// upload again.
					parent.isAdPlaying = anywheresoftware.b4a.keywords.Common.False;
					break;
				}
			}
		}
	}

	/**
	 * Starts an update and reports any error. The update button is then hidden and the message
	 * label is shown.
	 */
	public static class ResumableSub_UpdateButton_Click extends BA.ResumableSub {
		public ResumableSub_UpdateButton_Click(b4xmainpage parent) {
			this.parent = parent;
		}
		b4xmainpage parent;
		String _errormessage = "";

		@Override
		public void resume(BA ba, Object[] result) throws Exception{
			while (true) {
			switch (state) {
				case -1:
					return;
				case 0:
					state = 1;
					anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, parent._startupdate());
					this.state = 5;
					return;
				case 5:
					this.state = 1;
					_errormessage = (String) result[0];
					break;
				case 1:
					this.state = 4;
					// An empty result means the update started. Any other text is shown to the
					// user.
					if ((_errormessage.equals("")) == false) {
						state = 3;
					}
					break;
				case 3:
					this.state = 4;
					parent.xui.Msgbox2Async(ba, BA.ObjectToCharSequence(_errormessage), BA.ObjectToCharSequence(parent.appName), "OK", "", "",
							(CanvasWrapper.BitmapWrapper) AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(),
							(Bitmap) anywheresoftware.b4a.keywords.Common.Null));
					break;
				case 4:
					this.state = -1;
					// The label and button switch after both outcomes.
					parent._messagelabel.setVisible(anywheresoftware.b4a.keywords.Common.True);
					parent._updatebutton.setVisible(anywheresoftware.b4a.keywords.Common.False);
					break;
				}
			}
		}
	}
}
