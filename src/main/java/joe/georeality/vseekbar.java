/*
 * A vertical slider built from views: a track panel holds a progress label that grows up from the
 * bottom, a thumb image, and a transparent cover panel on top that takes touches. Setup or
 * designercreateview stores the size and range, then buildviews stacks the child views and applies
 * default colours. A touch on the cover turns the y position into a value, and updatevalue resizes
 * the label, moves the thumb and calls the events module's ValueChanged sub if it exists.
 * Initialize must run first, since it creates the BA and the fields that the other methods use.
 */
package joe.georeality;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class vseekbar extends B4AClass.ImplB4AClass implements BA.SubDelegator{

    /**
     * Shared by every instance; the sub table is loaded by the first instance to initialize and
     * reused after that.
     */
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
	private void innerInitialize(BA ba) throws Exception {
		if (this.ba == null) {
			this.ba = new BA(ba, this, htSubs, "joe.georeality.vseekbar");
			if (htSubs == null) {
				this.ba.loadHtSubs(this.getClass());
				htSubs = this.ba.htSubs;
			}
		}
        // In shell mode class_globals is invoked through reflection; otherwise it is raised as an
        // event.
        if (BA.isShellModeRuntimeCheck(this.ba)) {
            this.getClass().getMethod("_class_globals", vseekbar.class).invoke(this, new Object[] {null});
        } else {
            this.ba.raiseEvent2(null, true, "class_globals", false);
        }
	}
    public anywheresoftware.b4a.keywords.Common __c = null;
    public anywheresoftware.b4a.objects.drawable.ColorDrawable _backgroundcolor = null;
    public anywheresoftware.b4a.objects.drawable.ColorDrawable _progresscolor = null;
    public anywheresoftware.b4a.objects.drawable.ColorDrawable _thumbcolor = null;
    public anywheresoftware.b4a.objects.ImageViewWrapper _thumbimage = null;
    public anywheresoftware.b4a.objects.LabelWrapper _progresslabel = null;
    public int _value = 0;
    public int _trackheight = 0;
    public int _trackwidth = 0;
    public int _minvalue = 0;
    public int _maxvalue = 0;
    public int _thumbsize = 0;
    public Object _eventsmodule = null;
    public anywheresoftware.b4a.objects.PanelWrapper _trackpanel = null;
    public anywheresoftware.b4a.objects.PanelWrapper _coverpanel = null;
    public String _eventname = "";
    public anywheresoftware.b4a.samples.httputils2.httputils2service _httpservice = null;
    public joe.georeality.main _mainactivity = null;
    public joe.georeality.settings _settingsactivity = null;
    public joe.georeality.more _moreactivity = null;
    public joe.georeality.about _aboutactivity = null;
    public joe.georeality.help _helpactivity = null;
    public joe.georeality.calibrate _calibrateactivity = null;
    public joe.georeality.actions _actionsactivity = null;
    public joe.georeality.nearby _nearbyservice = null;
    public joe.georeality.timer _timerservice = null;
    /**
     * Gives every field a fresh wrapper or zero, so the views exist before setup or
     * designercreateview initializes them.
     */
    public String  _class_globals() throws Exception{
_backgroundcolor = new anywheresoftware.b4a.objects.drawable.ColorDrawable();
_progresscolor = new anywheresoftware.b4a.objects.drawable.ColorDrawable();
_thumbcolor = new anywheresoftware.b4a.objects.drawable.ColorDrawable();
_thumbimage = new anywheresoftware.b4a.objects.ImageViewWrapper();
_progresslabel = new anywheresoftware.b4a.objects.LabelWrapper();
_value = 0;
_trackheight = 0;
_trackwidth = 0;
_minvalue = 0;
_maxvalue = 0;
_thumbsize = 0;
_eventsmodule = new Object();
_trackpanel = new anywheresoftware.b4a.objects.PanelWrapper();
_coverpanel = new anywheresoftware.b4a.objects.PanelWrapper();
_eventname = "";
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
/**
 * Wraps the track panel's native view so a caller can place the whole slider in its own layout.
 */
public anywheresoftware.b4a.objects.ConcreteViewWrapper  _getview() throws Exception{
return (anywheresoftware.b4a.objects.ConcreteViewWrapper)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.ConcreteViewWrapper(), _trackpanel.getObject()));
}
public String  _setup(int _width,int _height,int _min,int _max) throws Exception{
_trackheight = _height;
_trackwidth = _width;
_minvalue = _min;
_maxvalue = _max;
// The thumb gets zero height until setthumbsize is called.
_thumbsize = 0;
_trackpanel.Initialize(ba,"");
_buildviews();
return "";
}
public String  _buildviews() throws Exception{
// Clearing first keeps a rebuild after setlayout from adding a second set of children.
_trackpanel.RemoveAllViews();
_progresslabel.Initialize(ba,"");
_trackpanel.AddView(_progresslabel.getObject(),0,0,_trackwidth,_trackheight);
_thumbimage.Initialize(ba,"");
// thumb is centred vertically in the track
_trackpanel.AddView(_thumbimage.getObject(),0,(int) ((_trackheight/(double)2)-_thumbsize/(double)2),_trackwidth,_thumbsize);
// transparent panel on top that receives the touch events
_coverpanel.Initialize(ba,"cover");
// The cover is added last so it sits above the label and thumb and gets the touches.
_trackpanel.AddView(_coverpanel.getObject(),0,0,_trackwidth,_trackheight);
// The defaults give a fully transparent track, a green progress bar at alpha 180 and a red thumb.
_applycolors(anywheresoftware.b4a.keywords.Common.Colors.ARGB(0,0,0,0),anywheresoftware.b4a.keywords.Common.Colors.ARGB(0,255,255,255),anywheresoftware.b4a.keywords.Common.Colors.ARGB(180,18,190,4),anywheresoftware.b4a.keywords.Common.Colors.Red);
return "";
}
public boolean  _cover_touch(int _action,float _x,float _y) throws Exception{
// the top of the track is the maximum, the bottom the minimum
int _touchvalue = (int) (((1-(_y/(double)_trackpanel.getHeight()))*(_maxvalue-_minvalue))+_minvalue);
// A drag above the panel, such as y=-20, gives 110, which is clamped to 100. Returning True
// consumes the touch.
_updatevalue((int) (anywheresoftware.b4a.keywords.Common.Max(anywheresoftware.b4a.keywords.Common.Min(_touchvalue,_maxvalue),_minvalue)),anywheresoftware.b4a.keywords.Common.True);
return anywheresoftware.b4a.keywords.Common.True;
}
/**
 * The base panel takes the label's bounds, and the track fills it.
 */
public String  _designercreateview(anywheresoftware.b4a.objects.PanelWrapper _base,anywheresoftware.b4a.objects.LabelWrapper _lbl,anywheresoftware.b4a.objects.collections.Map _props) throws Exception{
_base.setLeft(_lbl.getLeft());
_base.setTop(_lbl.getTop());
_base.setWidth(_lbl.getWidth());
_base.setHeight(_lbl.getHeight());
_trackpanel.Initialize(ba,"");
_base.AddView(_trackpanel.getObject(),0,0,_lbl.getWidth(),_lbl.getHeight());
_trackheight = _lbl.getHeight();
_trackwidth = _lbl.getWidth();
// the label's tag holds the range as "min,max"
String[] _values = anywheresoftware.b4a.keywords.Common.Regex.Split(",",BA.ObjectToString(_lbl.getTag()));
// A tag of "10,50" gives 10 and 50. A tag with no comma throws on the second index, and
// non-numeric parts throw NumberFormatException.
_minvalue = (int) (Double.parseDouble(_values[0]));
_maxvalue = (int) (Double.parseDouble(_values[1]));
_buildviews();
return "";
}
public int  _getvalue() throws Exception{
return _value;
}
public String  _initialize(BA ba,Object _module,String _eventname) throws Exception{
innerInitialize(ba);
_eventsmodule = _module;
this._eventname = _eventname;
return "";
}
public String  _setthumbsize(int _size) throws Exception{
_thumbsize = _size;
_thumbimage.setHeight(_thumbsize);
// The thumb is centred on the top edge of the progress bar and kept inside the track: with track
// 200, bar top 100 and size 20 it sits at 90.
_thumbimage.setTop((int) (anywheresoftware.b4a.keywords.Common.Max(anywheresoftware.b4a.keywords.Common.Min(_progresslabel.getTop()-(_thumbsize/(double)2),_trackheight-_thumbsize),0)));
return "";
}
public String  _applycolors(int _covercolor,int _trackcolor,int _progresscolorx,int _thumbcolorx) throws Exception{
// Each drawable has a corner radius of 5.
_backgroundcolor.Initialize(_trackcolor,5);
_trackpanel.setBackground(_backgroundcolor.getObject());
_progresscolor.Initialize(_progresscolorx,5);
_progresslabel.setBackground(_progresscolor.getObject());
_thumbcolor.Initialize(_thumbcolorx,5);
_thumbimage.setBackground(_thumbcolor.getObject());
return "";
}
public String  _setlayout(int _left,int _top,int _width,int _height) throws Exception{
_trackpanel.SetLayout(_left,_top,_width,_height);
_trackpanel.BringToFront();
_trackheight = _height;
_trackwidth = _width;
// Rebuilding sets the progress label back to full height and restores the default colours until
// the next updatevalue or applycolors.
_buildviews();
return "";
}
/**
 * Only stores the range; the bar is redrawn on the next setvalue or updatevalue.
 */
public String  _setrange(int _min,int _max) throws Exception{
_minvalue = _min;
_maxvalue = _max;
return "";
}
/**
 * The value is not clamped here; only the bar height is kept between 0 and the track height.
 */
public String  _updatevalue(int _newvalue,boolean _useraction) throws Exception{
_value = _newvalue;
// With track 200, range 0..100 and value 75, the height is 150 and the top is 50; a thumb of size
// 20 then goes to 40.
_progresslabel.setHeight((int) (anywheresoftware.b4a.keywords.Common.Max(anywheresoftware.b4a.keywords.Common.Min((_trackheight*(_newvalue-_minvalue))/(double)(_maxvalue-_minvalue),_trackheight),0)));
_progresslabel.setTop(_trackheight-_progresslabel.getHeight());
_thumbimage.setTop((int) (anywheresoftware.b4a.keywords.Common.Max(anywheresoftware.b4a.keywords.Common.Min(_progresslabel.getTop()-(_thumbsize/(double)2),_trackheight-_thumbsize),0)));
_trackpanel.Invalidate();
// The event is skipped when the module has no matching sub.
if (anywheresoftware.b4a.keywords.Common.SubExists(ba,_eventsmodule,_eventname+"_ValueChanged")) {
anywheresoftware.b4a.keywords.Common.CallSubNew3(ba,_eventsmodule,_eventname+"_ValueChanged",_newvalue,_useraction);
 };
return "";
}
public String  _setvalue(int _newvalue) throws Exception{
// The value is clamped into the range, and the track height is read back from the panel in case
// its size changed.
_value = (int) (anywheresoftware.b4a.keywords.Common.Min(anywheresoftware.b4a.keywords.Common.Max(_newvalue,_minvalue),_maxvalue));
_trackheight = _trackpanel.getHeight();
// False marks the change as made in code, not by a touch.
_updatevalue(_value,anywheresoftware.b4a.keywords.Common.False);
return "";
}
}
