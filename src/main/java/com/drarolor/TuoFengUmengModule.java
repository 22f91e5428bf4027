/*
 * Exposes Umeng analytics calls to JavaScript as a React Native native module. Each @ReactMethod
 * forwards to one of the UmengUtils singletons, passing the React application context or the
 * current activity where the SDK needs a Context. The event methods first parse a flat
 * "key:value,..." string into a HashMap. Session, kill-process and share calls use
 * getCurrentActivity, which is null when no activity is attached.
 */
package com.drarolor;

import android.content.pm.PackageManager;
import android.widget.Toast;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.drarolor.UmengUtils.UmengConfig;
import com.drarolor.UmengUtils.UmengError;
import com.drarolor.UmengUtils.UmengEvent;
import com.drarolor.UmengUtils.UmengOther;
import com.drarolor.UmengUtils.UmengPage;
import com.drarolor.UmengUtils.UmengSession;
import com.drarolor.UmengUtils.UmengSignIn;
import com.drarolor.UmengUtils.UmengSocial;

import java.util.HashMap;

public class TuoFengUmengModule extends ReactContextBaseJavaModule {
  public TuoFengUmengModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }
  @Override
  public String getName() {
    // This is the name JavaScript uses to look the module up in NativeModules.
    return "TuoFengUmengModule";
  }
  @ReactMethod
  public void show(){
    // The toast shows "test" followed by the version name, for example "test1.2.0". If the package
    // lookup fails, it shows just "test".
    String text="test";
    try {
      text+=getReactApplicationContext().getPackageManager().getPackageInfo(getReactApplicationContext().getPackageName(),0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    Toast.makeText(getReactApplicationContext(),text,Toast.LENGTH_SHORT).show();
  }

  @ReactMethod
  public void configAppkey(String appkey){
    UmengConfig.getInstance().settingAPKKey(getReactApplicationContext(), appkey);
  }
  @ReactMethod
  public void configChannel(String channel){
     UmengConfig.getInstance().settingChannel(channel);
  }
  @ReactMethod
  public void configDebug(boolean debug){
   UmengConfig.getInstance().setDebugMode(debug);
  }
  @ReactMethod
  public void configEncrypt(boolean encrypt){
   UmengConfig.getInstance().enableEncrypt(encrypt);
  }
  @ReactMethod
 public void errorCatchUncaughtExceptions(boolean catchs){
   UmengError.getInstance().setCatchUncaughtExceptions(catchs);
  }
  @ReactMethod
  public void errorReportName(String errorName){
   UmengError.getInstance().reportError(getReactApplicationContext(), errorName);
  }
  @ReactMethod
  public void errorReportThrow(String ex){
    // Wraps the message in a new Throwable, so the reported stack trace is this bridge call's and
    // not the JavaScript error's.
    UmengError.getInstance().reportError(getReactApplicationContext(), new Throwable(ex));
  }
  @ReactMethod
  public void eventI(String id){
    UmengEvent.getInstance().eventId(getReactApplicationContext(),id);
  }
  /**
   * Parses "k1:v1,k2:v2" into {k1=v1, k2=v2}. Every entry must contain ':', and text after a
   * second ':' is dropped ("a:b:c" gives a=b). "k:" gives k an empty value, and an empty string
   * no attributes. A repeated key keeps its last value.
   */
  @ReactMethod
  public void eventIM(String id, String attributes){
    // The isEmpty guard is needed because "".split(",") returns [""]. That entry has no ':', so
    // indexing [1] below would throw.
    String[] pairs=attributes.isEmpty() ? new String[0] : attributes.split(",");
    HashMap<String, String> hashMap = new HashMap<String, String>();
    for(int i=0;i<pairs.length;i++){
      // The limit of -1 keeps trailing empty strings, so "k:" splits to ["k", ""]. Without it the
      // result would be ["k"], and index 1 would throw.
      hashMap.put(pairs[i].split(":", -1)[0],pairs[i].split(":", -1)[1]);
    }
    UmengEvent.getInstance().eventId(getReactApplicationContext(),id,hashMap);
  }
  @ReactMethod
  public void eventIV(String id, String attributes,int value){
    // Uses the same attribute parsing as eventIM, then sends the integer value alongside the map.
    String[] pairs=attributes.isEmpty() ? new String[0] : attributes.split(",");
    HashMap<String, String> hashMap = new HashMap<String, String>();
    for(int i=0;i<pairs.length;i++){
      hashMap.put(pairs[i].split(":", -1)[0],pairs[i].split(":", -1)[1]);
    }
    UmengEvent.getInstance().eventIdValue(getReactApplicationContext(),id,hashMap,value);
  }
  @ReactMethod
  public void otherKillProcess(){
    UmengOther.getInstance().onKillProcess(getCurrentActivity());
  }
  @ReactMethod
  public void otherCheckDevice(boolean check){
    UmengOther.getInstance().setCheckDevice(check);
  }
  @ReactMethod
  public void  pageStart(String id){
    UmengPage.getInstance().PageStart(id);
  }
  @ReactMethod
  public void pageEnd(String id){
    UmengPage.getInstance().PageEnd(id);
  }
  @ReactMethod
  public void sessionResume(){
    UmengSession.getInstance().Resume(getCurrentActivity());
  }
  @ReactMethod
  public void sessionPause(){
    UmengSession.getInstance().Pause(getCurrentActivity());
  }
  @ReactMethod
  public void sessionMillis(int time){
    // The int from JavaScript is widened to the long parameter of setSessionContinueMillis.
    UmengSession.getInstance().setSessionContinueMillis(time);
  }
  @ReactMethod
  public void signI(String id) {
     UmengSignIn.getInstance().onSignIn(id);
  }
  @ReactMethod
  public void signNI(String provider, String id) {
    UmengSignIn.getInstance().onSignIn(provider,id);
  }
  @ReactMethod
  public void signO(String id) {
    UmengSignIn.getInstance().onSignOff();
  }
  @ReactMethod
  public void socialShare(int type,String userId){
    UmengSocial.getInstance().shareSocial(getCurrentActivity(),type,userId);
  }

}
