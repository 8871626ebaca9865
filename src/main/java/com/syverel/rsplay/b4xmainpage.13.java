package com.syverel.rsplay;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;

public class b4xmainpage extends B4AClass.ImplB4AClass implements BA.SubDelegator {

	public static class _serverdata {
		public boolean IsInitialized;
		public boolean IsAvailable;
		public long ConnectionDateTime;
		public void Initialize() {
			IsInitialized = true;
			IsAvailable=false;
			ConnectionDateTime=0;
		}
		@Override
		public String toString() {
			return BA.TypeToString(this, false);
		}
	}
	
	public static class _stationdata {
		public boolean IsInitialized;
		public int ID;
		public String Name;
		public String Category;
		public String ImagePath;
		public int NumberOfTracks;
		public void Initialize() {
			IsInitialized = true;
			ID=0;
			Name="";
			Category="";
			ImagePath="";
			NumberOfTracks =0;
		}
		@Override
		public String toString() {
			return BA.TypeToString(this, false);
		}
	}

	public Common __c = null;
	public String _host_name = "";
	public _accountdata accountData = null;
    public _serverdata serverData = null;
    public String userAgent="";
    public String ttlParam="";
    public String downloadDir="";    

    public b4xorderedmap stations = null;
    public keyvaluestore keyValueStore = null;

	/**
	 * Coroutine behind DownloadStations. Each call to resume runs states until a WaitFor suspends
	 * it or a result is returned. The result is "" on success, otherwise a message for the user.
	 */
	public static class ResumableSub_DownloadStations  extends BA.ResumableSub {
		public ResumableSub_DownloadStations(com.syverel.rsplay.b4xmainpage parent) {
			this.parent = parent;
		}
		com.syverel.rsplay.b4xmainpage parent;
		/**
		 * Locals live in fields so that they survive each suspension.
		 */
		com.syverel.rsplay.httpjob job = null;
		String _text = "";
		int groupLength;
		int index;
		BA.IterableList group;
		int step;
		int limit;
		String _connectionmessage = "";
		String _errormessage = "";
		String _url = "";
		com.syverel.rsplay.iniparser _ini = null;
		anywheresoftware.b4a.objects.collections.List _imagelist = null;
		int _numberofstations = 0;
		int _i = 0;
		String _sectionname = "";
		b4xmainpage._stationdata _station = null;
		anywheresoftware.b4a.objects.collections.List _imagesfromcache = null;
		String _filename = "";
		String _networkerrormessage = "";

		@Override
		public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws Exception{

			while (true) {
				try {
					switch (state) {
						case -1: {
							Common.ReturnFromResumableSub(this,null);
							return ;
						}
						case 0: {
							state = 1;
							parent.traceLog("Download station list");
							break;
						}
						case 1: {
							state = 8;
							// When the server is already known to be available, the connection
							// check is skipped.
							boolean serverAvailable = parent.serverData.IsAvailable;
							if (Common.Not(serverAvailable)) { 
								state = 3; 
							} 
							break;
						}
						case 3: {
							state = 4;

							Common.WaitFor("complete", ba, this, parent.checkConnection());
							// On resume, state 57 stores the checkConnection result before state 4
							// tests it.
							this.state = 57;
							return;
						}
						case 4: {
							state = 7;
							String connectionMessage = _connectionmessage;
							// A non-empty connection message ends the sub at once. No request is
							// made, the job is not released and the connection status is not
							// updated.
							if (!(connectionMessage.equals(""))) {
								state = 6;
							}
							break;
						}
						case 6: {
							state = 7;
							Common.ReturnFromResumableSub(this,_connectionmessage);
							return ;
						}
						case 7: {
							state = 8;
							break;
						}
						case 8: {
							state = 9;
							_errormessage = "";
							_url = parent._host_name+"/str/stations/stationList.cfm";
							break;
						}
						case 9: {
							state = 12;
							boolean credentials = parent.hasCredentials();
							if (credentials) { 
								state = 11; 
							} 
							break;
						}
						case 11: {
							state = 12;
							// Credentials go into the URL as path segments, after the base path.
							_url = (_url)+"/did."+parent.accountData.DeviceID+"/tok."+parent.accountData.Token;
							break;
						}
						case 12: {
							state = 13;
							job = new com.syverel.rsplay.httpjob();
							job._initialize(ba,"",parent);
							job._download(_url);
							job._getrequest().SetHeader("User-Agent",parent.userAgent);
							job._getrequest().SetHeader("TTLParam",parent.ttlParam);
							// the request start time is kept in the job's tag
							job._tag = DateTime.getNow();
							Common.WaitFor("jobdone", ba, this, job);
							// State 58 takes the finished job from result[0] and logs the time
							// elapsed since the value kept in its tag.
							this.state = 58;
							return;
						}
						case 13: {
							state = 56;
							if (job._success) { 
							state = 15; 
							}
							else {
							state = 49;
							}
							break;
						}								
						case 15: {
							state = 16;
			
							_text = job._getstring();
							_ini = new com.syverel.rsplay.iniparser();
							_ini._initialize(ba,_text);
							_imagelist = new anywheresoftware.b4a.objects.collections.List();
							_imagelist.Initialize();
			
							// The old stations are dropped before any new entry is read.
							parent.stations._clear();
							// A missing key gives 0, so no station is read. A value that is not
							// numeric throws here, outside the per-station handler.
							_numberofstations = (int)(Double.parseDouble(_ini.GetValue("STATIONS","NumberOfStations",BA.NumberToString(0))));
							break;
						}
						case 16: {
							state = 33;
							step = 1;
							// This loop covers 1 to NumberOfStations inclusive. State 59 tests the
							// bound and state 60 adds step. For example, 3 reads STATION_1,
							// STATION_2 and STATION_3.
							limit = _numberofstations;
							_i = (int) (1) ;
							this.state = 59;
							break;
						}						
						case 18: {
							state = 19;
							break;
						}
						case 19: {
							state = 32;
							// While a station is parsed, an exception jumps to state 31. There it
							// is logged and the loop goes on with the next station.
							this.catchState = 31;
							state = 21;
							break;
						}
						case 21: {
							state = 22;
							this.catchState = 31;
							_sectionname = "STATION_"+BA.NumberToString(_i);
							_station = new b4xmainpage._stationdata();
							_station.Initialize();
							_station.Category = _ini.GetValue(_sectionname,"Category","");								
							break;
						}
						case 22: {
							state = 29;
							// Stations in these two categories are not stored. Their image names
							// are not added to the list, so cached images used only by them get
							// deleted below.
							if (!(_station.Category.equals("Top Stations")) && !(_station.Category.equals("New Stations"))) { 
							state = 24; 
							} 
							break;
						}							
						case 24: {
							state = 25;
							_station.ID = (int)(Double.parseDouble(_ini.GetValue(_sectionname,"ID",BA.NumberToString(0))));
							_station.Name = _ini.GetValue(_sectionname,"Name","");
							// Filepath2 is preferred. Filepath is used only when Filepath2 is
							// empty.
							_station.ImagePath = parent.stripDomain(_ini.GetValue(_sectionname,"Filepath2",""));
							break;
						}	
						case 25: {
							state = 28;
							if ((_station.ImagePath.equals(""))) {
							state = 27; 
							} 
							break;
						}	
						case 27: {
							state = 28;
							_station.ImagePath = parent.stripDomain(_ini.GetValue(_sectionname,"Filepath",""));
							break;
						}
						case 28: {
							state = 29;
							_station.NumberOfTracks = (int)(Double.parseDouble(_ini.GetValue(_sectionname,"QtyTracks",BA.NumberToString(0))));
							parent.stations._put(_station.ID,_station);	
							// Holds bare file names, so they can be matched against the names
							// listed from downloadDir.
							_imagelist.Add(parent.getFileName(_station.ImagePath));
							break;
						}
						case 29: {
							state = 32;
							break;
						}
						case 31: {
							state = 32;
							this.catchState = 0;
							Common.LogImpl("61376304",BA.ObjectToString(Common.LastException(ba)),0);
							break;
						}
						case 32: {
							state = 60;
							this.catchState = 0;
							break;
						}
						case 33: {
							state = 34;
							// The map is saved only after every section has been tried.
							parent.keyValueStore._put("StationsMap" , parent.stations._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv0());
			
							parent.traceLog("Processed station list");
							_imagesfromcache = new anywheresoftware.b4a.objects.collections.List();
							_imagesfromcache = Common.File.ListFiles(parent.downloadDir);
							break;
						}
						case 34: {
							state = 47;
							group = _imagesfromcache;
							index = 0 ;
							groupLength = group.getSize();
							this.state = 61;
							break;
						}						
						case 36: {
							state = 37;
							break;
						}
						case 37: {
							state = 46;
							// delete cached images that no station uses any more
							if (_imagelist.IndexOf(_filename)==-1) { 
							state = 39; 
							}
							break;
						}
						case 39: {
							state = 40;
							break;
						}
						case 40: {
							state = 45;
							// A failed delete is logged and the scan moves to the next file.
							this.catchState = 44;
							state = 42;
							break;
						}
						case 42: {
							state = 45;
							this.catchState = 44;
							Common.File.Delete(parent.downloadDir,_filename);
							break;
						}
						case 44: {
							state = 45;
							this.catchState = 0;
							Common.LogImpl("61376317",BA.ObjectToString(Common.LastException(ba)),0);
							break;
						}
						case 45: {
							state = 46;
							this.catchState = 0;
							break;
						}
						case 46: {
							state = 62;
							break;
						}
						case 47: {
							state = 56;
							parent.updateCustomImages();
							// The server is marked available only after a successful download. The
							// failure path clears the flag, so the next call checks the connection
							// first.
							parent.serverData.IsAvailable=Common.True;
							break;
						}
						case 49: {
							state = 50;
							parent.serverData.IsAvailable=Common.False;
							// A non-empty network message means the device is offline. An empty
							// one means the network works but the request failed.
							Common.WaitFor("complete", ba, this, parent.checkNetwork());
							this.state = 63;
							return;
						}
						case 50: {
							state = 55;
							String networkMessage = _networkerrormessage;
							if (!(networkMessage.equals(""))) {
								state = 52;
							}
							else {
							state = 54;
							}
							break;
						}														
						case 52: {
							state = 55;
							_errormessage = "No connection";
							break;
						}
						case 54: {
							state = 55;
							_errormessage = "Service temporarily unavailable";
							break;
						}								
						case 55: {
							state = 56;
							break;
						}
						// This is the common exit for both success and failure. It releases the
						// job, refreshes the status and returns the message.
						case 56: {
							state = -1;
							job._release();
							parent.updateConnectionStatus();
							Common.ReturnFromResumableSub(this,_errormessage);
							return;
						}
						case 57: {
							state = 4;
							_connectionmessage = (String) result[0];
							break;
						}
						case 58: {
							state = 13;
							job = (com.syverel.rsplay.httpjob) result[0];
							parent.traceLog("Connection time: "+BA.NumberToString(DateTime.getNow()-BA.ObjectToLongNumber(job._tag))+". Data processing...");
							break;
						}															
						case 59: {
							state = 33;
							if ((step > 0 && _i <= limit) || (step < 0 && _i >= limit)) { 
							state = 18;
							}
							break;
						}
						case 60: {
							state = 59;

							_i = (int) (_i + 0 + step);
							break;
						}						
						case 61: {
							state = 47;
							if (index < groupLength) {
								state = 36;
								_filename = BA.ObjectToString(group.Get(index));
							}
							break;
						}
						case 62: {
							state = 61;
							index++;
							break;
						}						
						case 63: {
							state = 50;
							_networkerrormessage = (String) result[0];
							break;
						}
					}
				} catch (Exception e) {
					// With catchState 0 no handler is active, so the exception propagates.
					// Otherwise control goes to the handler state, which reads the exception
					// through LastException.
					if (catchState == 0)
						throw e;
					else {
						state = catchState;
						ba.setLastException(e);
					}
				}

			}
		}
	}

}
