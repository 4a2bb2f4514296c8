/*
 * Runs a background Android service that collects location fixes from a mobile source and a GPS
 * source into public static fields, loads a saved map from act.dat, and hands further work to the
 * timer service. onCreate builds the shared processBA once per process and raises service_create,
 * while onStartCommand raises service_start through handleStart. service_start reschedules the
 * service every ten seconds. Once the stored next-check time has passed, and only while the timer
 * service is paused, it restarts location requests and, if the map is not empty, schedules the
 * timer service one second ahead; an empty map stops this service instead.
 */
package joe.georeality;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ServiceHelper;

public class nearby extends android.app.Service {
	// Forwards broadcasts to the service, wrapping the original intent
	public static class nearby_BR extends android.content.BroadcastReceiver {

		@Override
		public void onReceive(android.content.Context context, android.content.Intent intent) {
			// The explicit intent always targets this service. The received broadcast travels
			// inside it as the b4a_internal_intent extra, so handleStart can hand the original to
			// service_start; a null intent starts the service with no extra.
			android.content.Intent in = new android.content.Intent(context, nearby.class);
			if (intent != null)
				in.putExtra("b4a_internal_intent", intent);
			context.startService(in);
		}

	}
    /**
     * Set in onCreate and cleared in onDestroy; the event subs below reach the timer service
     * through it, so they need a live instance.
     */
    static nearby mostCurrent;
	/**
	 * Static, so it outlives a destroyed instance; a later onCreate reuses it instead of building
	 * a new one.
	 */
	public static BA processBA;
    private ServiceHelper _service;
	public static Class<?> getObject() {
		return nearby.class;
	}
	@Override
	public void onCreate() {
		mostCurrent = this;
        // One-time process setup: global initialization through main.initializeProcessGlobals by
        // reflection, then loadHtSubs fills htSubs, which handleStart uses to find service_start.
        if (processBA == null) {
			processBA = new BA(this, null, null, "joe.georeality", "joe.georeality.nearby");
            if (BA.isShellModeRuntimeCheck(processBA)) {
                processBA.raiseEvent2(null, true, "SHELL", false);
            }
            try {
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
				// A failed reflective call aborts creation rather than continuing with
				// uninitialized globals.
				throw new RuntimeException(e);
			}
            processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();
        }
        _service = new ServiceHelper(this);
        processBA.service = this;
        
        if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "CREATE", true, "joe.georeality.nearby", processBA, _service, anywheresoftware.b4a.keywords.Common.Density);
		}
        // When this returns false, service_create is not raised here; the runnable queued in
        // onStartCommand raises it just before the first start.
        if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, true)) {
            processBA.setActivityPaused(false);
            BA.LogInfo("** Service (nearby) Create **");
            processBA.raiseEvent(null, "service_create");
        }
        processBA.runHook("oncreate", this, null);
	}
    @Override
	public void onStart(android.content.Intent intent, int startId) {
		// The older start callback reuses onStartCommand, with flags and startId passed as zero.
		onStartCommand(intent, 0, 0);
    }
    @Override
    public int onStartCommand(final android.content.Intent intent, int flags, int startId) {
    	// waitForLayout is a single static slot, so a second deferred start before the first runs
    	// replaces the earlier runnable and its intent.
    	if (ServiceHelper.StarterHelper.onStartCommand(processBA)) {
			handleStart(intent);
        }
        else {
			// Run create and start once the starter service is ready
			ServiceHelper.StarterHelper.waitForLayout = new Runnable() {
						public void run() {
							processBA.setActivityPaused(false);
                            BA.LogInfo("** Service (nearby) Create **");
                            processBA.raiseEvent(null, "service_create");
							handleStart(intent);
						}
					};
        }
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		// Not sticky: after the system kills the service it is not recreated on its own, so the
		// scheduled ten-second start in service_start is what brings it back.
		return android.app.Service.START_NOT_STICKY;
    }
    private void handleStart(android.content.Intent intent) {
    	BA.LogInfo("** Service (nearby) Start **");
    	// With no service_start sub, nothing is raised. A sub taking a parameter gets an
    	// IntentWrapper, unwrapped from b4a_internal_intent when present; a null intent leaves the
    	// wrapper without an object.
    	java.lang.reflect.Method startEvent = processBA.htSubs.get("service_start");
    	if (startEvent != null) {
    		if (startEvent.getParameterTypes().length > 0) {
    			anywheresoftware.b4a.objects.IntentWrapper iw = new anywheresoftware.b4a.objects.IntentWrapper();
    			if (intent != null) {
    				if (intent.hasExtra("b4a_internal_intent"))
    					iw.setObject((android.content.Intent) intent.getParcelableExtra("b4a_internal_intent"));
    				else
    					iw.setObject(intent);
    			}
    			processBA.raiseEvent(null, "service_start", iw);
    		}
    		else {
    			processBA.raiseEvent(null, "service_start");
    		}
    	}
    }
	
	@Override
	public android.os.IBinder onBind(android.content.Intent intent) {
		return null;
	}
	@Override
	public void onDestroy() {
        // processBA itself is kept; only the service link and the paused flag change, so a new
        // instance skips the one-time setup.
        BA.LogInfo("** Service (nearby) Destroy **");
		processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
		mostCurrent = null;
		processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
	}

public anywheresoftware.b4a.keywords.Common __c = null;
public static anywheresoftware.b4a.objects.collections.Map _activitymap = null;
public static double _savedlatitude = 0;
public static double _savedlongitude = 0;
public static double _mobilelatitude = 0;
public static double _mobilelongitude = 0;
public static double _gpslatitude = 0;
public static double _gpslongitude = 0;
public static com.rootsoft.locationmanager.LocationManager1 _mobilelocationmanager = null;
public static com.rootsoft.locationmanager.LocationManager1 _gpslocationmanager = null;
public static anywheresoftware.b4a.phone.Phone _phone = null;
public static anywheresoftware.b4a.objects.NotificationWrapper _notification = null;
public static com.rootsoft.customtoast.CustomToast _toast = null;
public static float _mobileaccuracy = 0f;
public static float _gpsaccuracy = 0f;
public static float _fixaccuracy = 0f;
public static String _statustext = "";
public static int _savedringermode = 0;
public static int _accuracylimit = 0;
public static int _distancelimit = 0;
public static int _middlechecks = 0;
public static int _nearchecks = 0;
public static int _farchecks = 0;
public static long _nextchecktime = 0L;
public anywheresoftware.b4a.samples.httputils2.httputils2service _httpservice = null;
/**
 * Of these module references, the code here reads only _timerservice, always through mostCurrent.
 */
public joe.georeality.main _mainactivity = null;
public joe.georeality.settings _settingsactivity = null;
public joe.georeality.more _moreactivity = null;
public joe.georeality.about _aboutactivity = null;
public joe.georeality.help _helpactivity = null;
public joe.georeality.calibrate _calibrateactivity = null;
public joe.georeality.actions _actionsactivity = null;
public joe.georeality.timer _timerservice = null;
/**
 * Called for location events from the manager initialized with prefix lmc; each fix overwrites the
 * previous mobile latitude, longitude and accuracy, and the other parameters are ignored.
 */
public static String  _lmc_locationchanged(double _longitude,double _latitude,double _altitude,float _accuracy,float _speed,String _provider,float _bearing,long _time) throws Exception{
_mobilelatitude = _latitude;
_mobilelongitude = _longitude;
_mobileaccuracy = _accuracy;
return "";
}
/**
 * Same as above for the manager initialized with prefix lmg, writing the GPS fields.
 */
public static String  _lmg_locationchanged(double _longitude,double _latitude,double _altitude,float _accuracy,float _speed,String _provider,float _bearing,long _time) throws Exception{
_gpslatitude = _latitude;
_gpslongitude = _longitude;
_gpsaccuracy = _accuracy;
return "";
}
public static String  _process_globals() throws Exception{
// Fresh objects are created here, but they are initialized only later, in service_create.
_activitymap = new anywheresoftware.b4a.objects.collections.Map();
_savedlatitude = 0;
_savedlongitude = 0;
_mobilelatitude = 0;
_mobilelongitude = 0;
_gpslatitude = 0;
_gpslongitude = 0;
_mobilelocationmanager = new com.rootsoft.locationmanager.LocationManager1();
_gpslocationmanager = new com.rootsoft.locationmanager.LocationManager1();
_phone = new anywheresoftware.b4a.phone.Phone();
_notification = new anywheresoftware.b4a.objects.NotificationWrapper();
_toast = new com.rootsoft.customtoast.CustomToast();
_mobileaccuracy = 0;
_gpsaccuracy = 0;
_fixaccuracy = 0;
_statustext = "";
_savedringermode = 0;
_accuracylimit = 0;
_distancelimit = 0;
_middlechecks = 0;
_nearchecks = 0;
_farchecks = 0;
_nextchecktime = 0L;
return "";
}
public static String  _service_create() throws Exception{
// The prefixes lmc and lmg select which of the two location-changed subs receives each manager's
// events.
_mobilelocationmanager.Initialize(nearby.processBA,"lmc");
_gpslocationmanager.Initialize(nearby.processBA,"lmg");
_notification.Initialize();
_toast.Initialize(nearby.processBA);
_activitymap.Initialize();
_middlechecks = 1;
_nearchecks = 1;
_farchecks = 1;
// first full check after five minutes
_nextchecktime = anywheresoftware.b4a.keywords.Common.DateTime.getNow()+300000L;
// Location requests start here only while the timer service is paused.
if (anywheresoftware.b4a.keywords.Common.IsPaused(nearby.processBA,mostCurrent._timerservice.getObject())) { 
_mobilelocationmanager.requestMobileLocation();
_gpslocationmanager.requestGPSLocation();
 };
_accuracylimit = 75;
_distancelimit = 100;
// The map is replaced only when act.dat exists and is non-empty; otherwise it stays the empty map
// initialized above.
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"act.dat")) { 
if (anywheresoftware.b4a.keywords.Common.File.Size(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"act.dat")>0) { 
_activitymap = anywheresoftware.b4a.keywords.Common.File.ReadMap(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"act.dat");
 };
 };
if (_activitymap.getSize()==0) { 
// The empty service name refers to this service, as in the ten-second reschedule, so with no saved
// entries it cancels its own schedule and stops.
anywheresoftware.b4a.keywords.Common.CancelScheduledService(nearby.processBA,"");
anywheresoftware.b4a.keywords.Common.StopService(nearby.processBA,"");
 }else {
// Zero saved coordinates and accuracies of 1000 give the timer service a clean starting state for
// each check.
_savedlatitude = 0;
_savedlongitude = 0;
// The accuracies are reset to 1000 before the timer service starts one second later.
_gpsaccuracy = 1000;
_mobileaccuracy = 1000;
_fixaccuracy = 1000;
anywheresoftware.b4a.keywords.Common.StartServiceAt(nearby.processBA,mostCurrent._timerservice.getObject(),anywheresoftware.b4a.keywords.Common.DateTime.getNow()+1000,anywheresoftware.b4a.keywords.Common.True);
_notification.setSound(anywheresoftware.b4a.keywords.Common.True);
_notification.setVibrate(anywheresoftware.b4a.keywords.Common.True);
 };
return "";
}
public static String  _service_destroy() throws Exception{
// Besides stopping both listeners, this cancels and stops the timer service and cancels this
// service's own schedule, which ends the ten-second loop.
_mobilelocationmanager.stopMobileListening();
_gpslocationmanager.stopGPSListening();
anywheresoftware.b4a.keywords.Common.CancelScheduledService(nearby.processBA,mostCurrent._timerservice.getObject());
anywheresoftware.b4a.keywords.Common.StopService(nearby.processBA,mostCurrent._timerservice.getObject());
anywheresoftware.b4a.keywords.Common.CancelScheduledService(nearby.processBA,"");
return "";
}
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
// Example: created at time T, next check is T+300000. Starts at T+10000 through T+290000 only
// reschedule. Because _nextchecktime is not advanced here, each start from T+300000 onward runs
// the block whenever the timer service is paused.
if (anywheresoftware.b4a.keywords.Common.DateTime.getNow()>=_nextchecktime) { 
if (anywheresoftware.b4a.keywords.Common.IsPaused(nearby.processBA,mostCurrent._timerservice.getObject())) { 
if (anywheresoftware.b4a.keywords.Common.IsPaused(nearby.processBA,mostCurrent._timerservice.getObject())) { 
_mobilelocationmanager.requestMobileLocation();
_gpslocationmanager.requestGPSLocation();
 };
// The limits and the empty-map check sit inside the paused branch, so a running timer service
// keeps its current values.
_accuracylimit = 75;
_distancelimit = 100;
if (_activitymap.getSize()==0) { 
anywheresoftware.b4a.keywords.Common.CancelScheduledService(nearby.processBA,"");
anywheresoftware.b4a.keywords.Common.StopService(nearby.processBA,"");
 }else {
_savedlatitude = 0;
_savedlongitude = 0;
_gpsaccuracy = 1000;
_mobileaccuracy = 1000;
_fixaccuracy = 1000;
anywheresoftware.b4a.keywords.Common.StartServiceAt(nearby.processBA,mostCurrent._timerservice.getObject(),anywheresoftware.b4a.keywords.Common.DateTime.getNow()+1000,anywheresoftware.b4a.keywords.Common.True);
_notification.setSound(anywheresoftware.b4a.keywords.Common.True);
_notification.setVibrate(anywheresoftware.b4a.keywords.Common.True);
 };
 };
 };
// reschedule this service in ten seconds
anywheresoftware.b4a.keywords.Common.StartServiceAtExact(nearby.processBA,"",anywheresoftware.b4a.keywords.Common.DateTime.getNow()+10000,anywheresoftware.b4a.keywords.Common.True);
return "";
}
}
