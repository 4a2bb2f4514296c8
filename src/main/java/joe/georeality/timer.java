/*
 * Runs as a background Android service that repeatedly reads the GPS and network fixes held by the
 * nearby module and keeps the more accurate one. It measures the haversine distance from that fix
 * to every saved place in the activity map. Entering or leaving a place switches the ringer mode
 * or posts a notification, and each change is written to act.dat. Each start reschedules the
 * service 10 s later, and once a position has been evaluated it stores a phase and stops.
 * _service_destroy then turns that phase into nearbyModule._nextchecktime and, except for phase
 * 11, releases the wake lock that _service_create took.
 */
package joe.georeality;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.phone.Phone;
import anywheresoftware.b4a.samples.httputils2.httputils2service;

/**
 * Android Service shell whose lifecycle callbacks are forwarded as B4A events through processBA;
 * the static fields keep their values across service restarts within one process.
 */
public class timer extends Service {
	/**
	 * Set in onCreate and cleared in onDestroy; every static sub below reaches the other modules
	 * through it, so those subs need a live instance.
	 */
	static timer mostCurrent;
	public static BA processBA;
    private ServiceHelper _service;
	
	
	/**
	 * Counts runs since _service_create set it to 1; at 18 the accuracy limit is reset, and above
	 * 18 listening is stopped.
	 */
	public static int tickCount = 0;
	// selects the delay before the next location check in Service_Destroy
	public static int phase = 0; 
   /**
    * Created in _process_globals, locked in _service_create, and released in _service_destroy for
    * every phase except 11.
    */
   public static Phone.PhoneWakeState wakeState = null;
	public Common __c = null;
	public httputils2service httputils2Module = null;
	public main mainModule = null;
	public settings settingsModule = null;
	public more moreModule = null;
	public about aboutModule = null;
	public help helpModule = null;
	public calibrate calibrateModule = null;
	public actions actionsModule = null;
	public nearby nearbyModule = null;

	public static Class<?> getObject() {
		return timer.class;
	}
	
	/**
	 * Restarts the service and wraps the received intent in the "b4a_internal_intent" extra, which
	 * handleStart unwraps before passing it to service_start.
	 */
	public static class timer_BR extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Intent in = new Intent(context, timer.class);
			if (intent != null)
				in.putExtra("b4a_internal_intent", intent);
			context.startService(in);
		}
		
	}
    @Override
	public void onCreate() {
        mostCurrent = this;
		// Process-wide setup runs only on the first creation in the process; later creations reuse
		// processBA and only build a new ServiceHelper.
		if (processBA == null) {
			processBA = new BA(this, null, null, "joe.georeality", "joe.georeality.timer");
            if (BA.isShellModeRuntimeCheck(processBA)) {
                processBA.raiseEvent2(null, true, "SHELL", false);		    
            }
            try {
                // Any failure to find or invoke main's initializeProcessGlobals becomes a
                // RuntimeException, which aborts service creation.
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
				throw new RuntimeException(e);
			}
            // Fills htSubs, which handleStart queries for "service_start".
            processBA.loadHtSubs(this.getClass());
	        ServiceHelper.init();
        }
		_service = new ServiceHelper(this);
        processBA.service = this;
        
        if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "CREATE", true, "joe.georeality.timer", processBA, _service, Common.Density);
		}
        if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, true)) {
		    processBA.setActivityPaused(false);
            BA.LogInfo("** Service (timer) Create **");
            processBA.raiseEvent(null, "service_create");
        }
        processBA.runHook("oncreate", this, null);
	}
		@Override
	public void onStart(Intent intent, int startId) {
		onStartCommand(intent, 0, 0);
    }
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
    	// When the starter is not ready, both service_create and the handling of this intent are
    	// put into a Runnable that runs later, so create is still raised before start.
    	if (ServiceHelper.StarterHelper.onStartCommand(processBA)) {
    		handleStart(intent);
        } else {
            ServiceHelper.StarterHelper.waitForLayout = new Runnable() {
                @Override
			    public void run() {
                    processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (timer) Create **");
                    processBA.raiseEvent(null, "service_create");
                    handleStart(intent);
			    }
		    };
        }
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		// The system will not recreate the service after killing it; the run loop continues only
		// through the exact alarm set at the end of _service_start.
		return Service.START_NOT_STICKY;
    }

    /**
     * If service_start takes a parameter, the wrapper gets the intent from the receiver when
     * present, otherwise the raw intent; a null intent leaves the wrapper empty. Without the sub,
     * nothing is raised.
     */
    private void handleStart(Intent intent) {
    	BA.LogInfo("** Service (timer) Start **");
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
			} else {
				processBA.raiseEvent(null, "service_start");
			}
    	}
    }

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
    
	@Override
	public void onDestroy() {
        BA.LogInfo("** Service (timer) Destroy **");
		// Raised before mostCurrent is cleared because _service_destroy reads
		// mostCurrent.nearbyModule.
		processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
		mostCurrent = null;
		processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
	}
/**
 * Must run before _service_create, which calls PartialLock on the wakeState created here.
 */
public static String  _process_globals() throws Exception{
tickCount = 0;
phase = 0;
wakeState = new Phone.PhoneWakeState();
return "";
}
public static String  _service_create() throws Exception{
tickCount = 1;
phase = 0;
wakeState.PartialLock(processBA);
return "";
}
/**
 * Maps phase to a delay, for example phase 22 at time T gives T+300000 ms. Phase 5, which is set
 * when listening gives up, and any other unlisted value fall to the last branch and get 10
 * minutes. Pending scheduled starts of this service are then cancelled.
 */
public static String  _service_destroy() throws Exception{
if (phase==0) { 
// next check in 10 minutes
mostCurrent.nearbyModule._nextchecktime = Common.DateTime.getNow()+(10*60000);
wakeState.ReleasePartialLock();
 }else if (phase==11) { 
// next check in 1 minute, the partial lock is kept
mostCurrent.nearbyModule._nextchecktime = Common.DateTime.getNow()+(1*60000);
 }else if (phase==12) { 
// next check in 3 minutes
mostCurrent.nearbyModule._nextchecktime = Common.DateTime.getNow()+(3*60000);
wakeState.ReleasePartialLock();
 }else if (phase==13) { 
// next check in 10 minutes
mostCurrent.nearbyModule._nextchecktime = Common.DateTime.getNow()+(10*60000);
wakeState.ReleasePartialLock();
 }else if (phase==21) { 
// next check in 3 minutes
mostCurrent.nearbyModule._nextchecktime = Common.DateTime.getNow()+(3*60000);
wakeState.ReleasePartialLock();
 }else if (phase==22) { 
// next check in 5 minutes
mostCurrent.nearbyModule._nextchecktime = Common.DateTime.getNow()+(5*60000);
wakeState.ReleasePartialLock();
 }else if (phase==23) { 
// next check in 10 minutes
mostCurrent.nearbyModule._nextchecktime = Common.DateTime.getNow()+(10*60000);
wakeState.ReleasePartialLock();
 }else if (phase==31) { 
// next check in 5 minutes
mostCurrent.nearbyModule._nextchecktime = Common.DateTime.getNow()+(5*60000);
wakeState.ReleasePartialLock();
 }else if (phase==32) { 
// next check in 10 minutes
mostCurrent.nearbyModule._nextchecktime = Common.DateTime.getNow()+(10*60000);
wakeState.ReleasePartialLock();
 }else if (phase==4) { 
// next check in 10 minutes
mostCurrent.nearbyModule._nextchecktime = Common.DateTime.getNow()+(10*60000);
wakeState.ReleasePartialLock();
 }else {
mostCurrent.nearbyModule._nextchecktime = Common.DateTime.getNow()+(10*60000);
wakeState.ReleasePartialLock();
 }
Common.CancelScheduledService(processBA,"");
return "";
}
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
double _distance = 0;
double _mindistance = 0;
String _loctext = "";
double _loclatitude = 0;
double _loclongitude = 0;
String _value = "";
String _key = "";
// stop checking while the nearby service is paused
if (Common.IsPaused(processBA,mostCurrent.nearbyModule.getObject())) { 
Common.CancelScheduledService(processBA,mostCurrent.nearbyModule.getObject());
Common.CancelScheduledService(processBA,"");
Common.StopService(processBA,"");
return "";
 };
// give up listening after 18 ticks
if (tickCount>18) { 
mostCurrent.nearbyModule._mobilelocationmanager.stopMobileListening();
mostCurrent.nearbyModule._gpslocationmanager.stopGPSListening();
phase = 5;
Common.CancelScheduledService(processBA,"");
Common.StopService(processBA,"");
 };
// A latitude of exactly 0 counts as no fix from that source.
if (mostCurrent.nearbyModule._mobilelatitude!=0 || mostCurrent.nearbyModule._gpslatitude!=0) { 
// On tick 18 _accuracylimit takes the current _fixaccuracy, so the accuracy tests below
// compare against that value.
if (tickCount==18) { 
mostCurrent.nearbyModule._accuracylimit = (int) (mostCurrent.nearbyModule._fixaccuracy);
 };
// take the more accurate of the gps and network fixes
if (mostCurrent.nearbyModule._gpsaccuracy<=mostCurrent.nearbyModule._mobileaccuracy && mostCurrent.nearbyModule._gpsaccuracy<mostCurrent.nearbyModule._accuracylimit) { 
mostCurrent.nearbyModule._savedlatitude = mostCurrent.nearbyModule._gpslatitude;
mostCurrent.nearbyModule._savedlongitude = mostCurrent.nearbyModule._gpslongitude;
mostCurrent.nearbyModule._fixaccuracy = mostCurrent.nearbyModule._gpsaccuracy;
mostCurrent.nearbyModule._statustext = "gps";
 }else if (mostCurrent.nearbyModule._gpsaccuracy>=mostCurrent.nearbyModule._mobileaccuracy && mostCurrent.nearbyModule._mobileaccuracy<mostCurrent.nearbyModule._accuracylimit) { 
mostCurrent.nearbyModule._savedlatitude = mostCurrent.nearbyModule._mobilelatitude;
mostCurrent.nearbyModule._savedlongitude = mostCurrent.nearbyModule._mobilelongitude;
mostCurrent.nearbyModule._fixaccuracy = mostCurrent.nearbyModule._mobileaccuracy;
mostCurrent.nearbyModule._statustext = "net";
 }
 };
// _distancelimit follows the accepted fix's accuracy only while _accuracylimit differs from 75, and it
// never drops below 100 m.
if (mostCurrent.nearbyModule._accuracylimit!=75) { 
mostCurrent.nearbyModule._distancelimit = (int) (mostCurrent.nearbyModule._fixaccuracy);
Common.Log("dist limit "+BA.NumberToString(mostCurrent.nearbyModule._distancelimit));
if (mostCurrent.nearbyModule._distancelimit<100) { 
mostCurrent.nearbyModule._distancelimit = 100;
 };
 };
// The settings distance limit mirrors whatever limit this run settled on.
mostCurrent.settingsModule._distancelimit = mostCurrent.nearbyModule._distancelimit;
// Without a saved position, the run skips evaluation, keeps listening and just reschedules.
if (mostCurrent.nearbyModule._savedlatitude!=0 || mostCurrent.nearbyModule._savedlongitude!=0) { 
// The minimum distance starts at 10000 m. With an empty map (limit -1, loop skipped) it stays
// 10000, which exceeds the limit + 5000 for any limit under 5000 and so gives phase 4.
_mindistance = 10000;
final int limit = mostCurrent.nearbyModule._activitymap.getSize()-1;
for (int _i = 0; _i <= limit; _i++) {
// keys are "latitude;longitude"
_key = BA.ObjectToString(mostCurrent.nearbyModule._activitymap.GetKeyAt(_i));
// Each key must hold ";" with numbers on both sides; otherwise indexOf or parseDouble throws and
// the run ends.
_loclatitude = Double.parseDouble(_key.substring(0,_key.indexOf(";")));
_loclongitude = Double.parseDouble(_key.substring(_key.indexOf(";")+1));
// haversine distance in meters
double _haversine = Common.SinD((mostCurrent.nearbyModule._savedlatitude-_loclatitude)/2.0)*Common.SinD((mostCurrent.nearbyModule._savedlatitude-_loclatitude)/2.0)+Common.CosD(mostCurrent.nearbyModule._savedlatitude)*Common.CosD(_loclatitude)*Common.SinD((mostCurrent.nearbyModule._savedlongitude-_loclongitude)/2.0)*Common.SinD((mostCurrent.nearbyModule._savedlongitude-_loclongitude)/2.0);
// 6371 km is the Earth radius, scaled to metres; for example, 0.01° of latitude at equal longitude
// gives about 1112 m.
_distance = Common.ATan2(Common.Sqrt(_haversine),Common.Sqrt(1.0-_haversine))*2.0*6371.0*1000.0;
_mindistance = _distance<_mindistance ? _distance : _mindistance;
// values are "action;savedRingerMode" followed by the location text
_value = BA.ObjectToString(mostCurrent.nearbyModule._activitymap.GetValueAt(_i));
// Value layout: char 0 is the action code, char 1 the separator, char 2 a single-digit ringer
// mode, and text from index 3. For example, "1;2Home" gives action "1", ringer 2 and text "Home".
String _action = BA.ObjectToString(_value.charAt(0));
mostCurrent.nearbyModule._savedringermode = (int) (Double.parseDouble(_value.substring(2,3)));
_loctext = _value.substring(3);
// Codes 1, 2 and 3 are armed actions. Inside the limit, they become 4, 5 and 6 after silencing,
// vibrating or notifying. Outside, 4, 5 and 6 go back to 1, 2 and 3. Writing act.dat after each
// change keeps the state across restarts.
if (_distance<mostCurrent.nearbyModule._distancelimit) { 
// entering the area
if (_action.equals("1")) { 
// The current mode is read before it is changed so the stored value holds the mode to restore on
// leaving.
mostCurrent.nearbyModule._savedringermode = mostCurrent.nearbyModule._phone.GetRingerMode();
mostCurrent.nearbyModule._phone.SetRingerMode(mostCurrent.nearbyModule._phone.RINGER_SILENT);
mostCurrent.nearbyModule._activitymap.Put(_key,"4;"+BA.NumberToString(mostCurrent.nearbyModule._savedringermode)+_loctext);
Common.File.WriteMap(Common.File.getDirInternal(),"act.dat",mostCurrent.nearbyModule._activitymap);
 }else if (_action.equals("2")) { 
mostCurrent.nearbyModule._savedringermode = mostCurrent.nearbyModule._phone.GetRingerMode();
mostCurrent.nearbyModule._phone.SetRingerMode(mostCurrent.nearbyModule._phone.RINGER_VIBRATE);
mostCurrent.nearbyModule._activitymap.Put(_key,"5;"+BA.NumberToString(mostCurrent.nearbyModule._savedringermode)+_loctext);
Common.File.WriteMap(Common.File.getDirInternal(),"act.dat",mostCurrent.nearbyModule._activitymap);
 }else if (_action.equals("3")) { 
mostCurrent.nearbyModule._notification.setIcon("icon");
// The notification shows the place text and "lat,lon" and opens the actions module.
mostCurrent.nearbyModule._notification.SetInfo2(processBA,"",_loctext,BA.NumberToString(_loclatitude)+","+BA.NumberToString(_loclongitude),mostCurrent.actionsModule.getObject());
mostCurrent.nearbyModule._notification.Notify(1);
mostCurrent.nearbyModule._toast.Show(_loctext,7000,Common.Gravity.RIGHT,0,-Common.DipToCurrent(100));
mostCurrent.nearbyModule._activitymap.Put(_key,"6;"+BA.NumberToString(mostCurrent.nearbyModule._savedringermode)+_loctext);
Common.File.WriteMap(Common.File.getDirInternal(),"act.dat",mostCurrent.nearbyModule._activitymap);
 }
 }else {
// leaving the area: restore the saved ringer mode
if (_action.equals("4")) { 
if (mostCurrent.nearbyModule._savedringermode==mostCurrent.nearbyModule._phone.RINGER_SILENT) { 
mostCurrent.nearbyModule._phone.SetRingerMode(mostCurrent.nearbyModule._phone.RINGER_SILENT);
 }else if (mostCurrent.nearbyModule._savedringermode==mostCurrent.nearbyModule._phone.RINGER_VIBRATE) { 
mostCurrent.nearbyModule._phone.SetRingerMode(mostCurrent.nearbyModule._phone.RINGER_VIBRATE);
 }else {
mostCurrent.nearbyModule._phone.SetRingerMode(mostCurrent.nearbyModule._phone.RINGER_NORMAL);
 };
mostCurrent.nearbyModule._activitymap.Put(_key,"1;"+BA.NumberToString(mostCurrent.nearbyModule._savedringermode)+_loctext);
Common.File.WriteMap(Common.File.getDirInternal(),"act.dat",mostCurrent.nearbyModule._activitymap);
 };
if (_action.equals("5")) { 
if (mostCurrent.nearbyModule._savedringermode==mostCurrent.nearbyModule._phone.RINGER_SILENT) { 
mostCurrent.nearbyModule._phone.SetRingerMode(mostCurrent.nearbyModule._phone.RINGER_SILENT);
 }else if (mostCurrent.nearbyModule._savedringermode==mostCurrent.nearbyModule._phone.RINGER_VIBRATE) { 
mostCurrent.nearbyModule._phone.SetRingerMode(mostCurrent.nearbyModule._phone.RINGER_VIBRATE);
 }else {
mostCurrent.nearbyModule._phone.SetRingerMode(mostCurrent.nearbyModule._phone.RINGER_NORMAL);
 };
mostCurrent.nearbyModule._activitymap.Put(_key,"2;"+BA.NumberToString(mostCurrent.nearbyModule._savedringermode)+_loctext);
Common.File.WriteMap(Common.File.getDirInternal(),"act.dat",mostCurrent.nearbyModule._activitymap);
 };
if (_action.equals("6")) { 
mostCurrent.nearbyModule._activitymap.Put(_key,"3;"+BA.NumberToString(mostCurrent.nearbyModule._savedringermode)+_loctext);
Common.File.WriteMap(Common.File.getDirInternal(),"act.dat",mostCurrent.nearbyModule._activitymap);
 };
 };
 }
mostCurrent.nearbyModule._mobilelocationmanager.stopMobileListening();
mostCurrent.nearbyModule._gpslocationmanager.stopGPSListening();
// choose the next check interval from the distance to the closest location
if (_mindistance>(mostCurrent.nearbyModule._distancelimit+5000)) { 
phase = 4;
mostCurrent.nearbyModule._middlechecks = 1;
mostCurrent.nearbyModule._nearchecks = 1;
mostCurrent.nearbyModule._farchecks = 1;
 }else if (_mindistance>(mostCurrent.nearbyModule._distancelimit+2000)) { 
if (mostCurrent.nearbyModule._farchecks<=3) { 
phase = 31;
 }else {
phase = 32;
 };
mostCurrent.nearbyModule._farchecks++;
mostCurrent.nearbyModule._middlechecks = 1;
mostCurrent.nearbyModule._nearchecks = 1;
 }else if (_mindistance>(mostCurrent.nearbyModule._distancelimit+400)) { 
if (mostCurrent.nearbyModule._middlechecks<=6) { 
phase = 21;
 }else if(mostCurrent.nearbyModule._middlechecks<=10) { 
phase = 22;
 }else {
phase = 23;
 };
mostCurrent.nearbyModule._middlechecks++;
mostCurrent.nearbyModule._nearchecks = 1;
mostCurrent.nearbyModule._farchecks = 1;
 }else if (_mindistance>mostCurrent.nearbyModule._distancelimit) { 
// The first 5 near checks use 1 minute with the lock held, checks 6–10 use 3 minutes, and later
// checks use 10 minutes.
if (mostCurrent.nearbyModule._nearchecks<=5) { 
phase = 11;
 }else if(mostCurrent.nearbyModule._nearchecks<=10) { 
phase = 12;
 }else {
phase = 13;
 };
mostCurrent.nearbyModule._nearchecks++;
mostCurrent.nearbyModule._middlechecks = 1;
mostCurrent.nearbyModule._farchecks = 1;
 }else {
phase = 0;
mostCurrent.nearbyModule._middlechecks = 1;
mostCurrent.nearbyModule._nearchecks = 1;
mostCurrent.nearbyModule._farchecks = 1;
 };
// Stopping leads to _service_destroy, which converts the phase just chosen into the next check
// time.
Common.CancelScheduledService(processBA,"");
Common.StopService(processBA,"");
 };
// Reached on every run not cut short by the paused check, including runs that have just requested
// a stop.
tickCount++;
// Every run that reaches here schedules the next one 10 s ahead as an exact alarm that wakes the
// device, so tickCount advances about once per 10 s while checks continue.
Common.StartServiceAtExact(processBA,"",Common.DateTime.getNow()+10000L,Common.True);
return "";
}
}
