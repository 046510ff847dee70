/*
 * Persists the app's flags, counters and thresholds in a private SharedPreferences file named
 * "taskManager" through one shared instance. Callers get it from getInstance, then pair each
 * setter with its getter on a fixed key. Every setter writes through the single cached editor and
 * commits at once, so the value is stored before the call returns. Getters return a fixed default
 * until the matching setter has run: false for most flags, true for the first-use flag. A static
 * context is also kept, replaced by whichever context was passed to getInstance most recently.
 */
package com.pelvavo.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsProvide {
	private static SettingsProvide _instance = null;
	/**
	 * Holds the context from the latest getInstance call, which need not be the one the
	 * preferences were opened with.
	 */
	private static Context context = null;
	private SharedPreferences sPreferences;
	private SharedPreferences.Editor editor;
	
	/**
	 * Private so that all access goes through getInstance. The one editor created here is reused
	 * by every setter, so a commit from any setter also writes any other puts pending on it.
	 */
	private SettingsProvide(Context ct) {
		sPreferences = ct.getSharedPreferences("taskManager", Context.MODE_PRIVATE);
		editor = sPreferences.edit();
	}
	
	/**
	 * Only the first call's context opens the preferences file. Later calls return the same object
	 * and just overwrite the static context.
	 */
	public static SettingsProvide getInstance(Context ct) {
		if(_instance == null) {
			_instance =  new SettingsProvide(ct);
		}
		setContext(ct);
		return _instance;
	}
	
    /**
     * Like every setter below, puts the value on the shared editor and calls commit, which writes
     * synchronously on the calling thread.
     */
    public void setIsTestOldUser(boolean isTestOldUser){
        editor.putBoolean("isTestOldUser", isTestOldUser);
        editor.commit();
    }

    public boolean getIsTestOldUser(){
        return sPreferences.getBoolean("isTestOldUser", false);
    }

	public void setIsRoot(boolean isRoot){
        editor.putBoolean("isRoot", isRoot);
        editor.commit();
    }

    public boolean getIsRoot(){
        return sPreferences.getBoolean("isRoot", false);
    }

	public void setIsShowWarning(boolean isShowWarning){
        editor.putBoolean("isShowWarning", isShowWarning);
        editor.commit();
    }

    public boolean getIsShowWarning(){
        return sPreferences.getBoolean("isShowWarning", false);
    }

	public void setIsFirstuse(boolean firstuse){
        editor.putBoolean("firstuse", firstuse);
        editor.commit();
    }

    /**
     * Unlike the other flags this one defaults to true, so a fresh install reads true until
     * setIsFirstuse(false) is stored.
     */
    public boolean getIsFirstuse(){
        return sPreferences.getBoolean("firstuse", true);
    }

	public void setIsbootcomplete(boolean isbootcomplete){
        editor.putBoolean("isbootcomplete", isbootcomplete);
        editor.commit();
    }

    public boolean getIsbootcomplete(){
        return sPreferences.getBoolean("isbootcomplete", false);
    }

	public void setIsautokill(boolean isautokill){
        editor.putBoolean("isautokill", isautokill);
        editor.commit();
    }

    public boolean getIsautokill(){
        return sPreferences.getBoolean("isautokill", false);
    }

	public void setIsOldUser(boolean isOldUser){
        editor.putBoolean("isOldUser", isOldUser);
        editor.commit();
    }

    public boolean getIsOldUser(){
        return sPreferences.getBoolean("isOldUser", false);
    }

	public void setIsactive(boolean isactive){
        editor.putBoolean("isactive", isactive);
        editor.commit();
    }

    public boolean getIsactive(){
        return sPreferences.getBoolean("isactive", false);
    }

	public void setIsShownewFeture8(boolean isShownewFeture8){
        editor.putBoolean("isShownewFeture8", isShownewFeture8);
        editor.commit();
    }

    public boolean getIsShownewFeture8(){
        return sPreferences.getBoolean("isShownewFeture8", false);
    }

	public void setIsopen(boolean isopen){
        editor.putBoolean("isopen", isopen);
        editor.commit();
    }

    public boolean getIsopen(){
        return sPreferences.getBoolean("isopen", false);
    }

	public void setIsNotificationCancled(boolean isNotificationCancled){
        editor.putBoolean("isNotificationCancled", isNotificationCancled);
        editor.commit();
    }

    public boolean getIsNotificationCancled(){
        return sPreferences.getBoolean("isNotificationCancled", false);
    }

	public void setIsScreenOnKill(boolean isScreenOnKill){
        editor.putBoolean("isScreenOnKill", isScreenOnKill);
        editor.commit();
    }

    public boolean getIsScreenOnKill(){
        return sPreferences.getBoolean("isScreenOnKill", false);
    }

	public void setIsScreenOffKill(boolean isScreenOffKill){
        editor.putBoolean("isScreenOffKill", isScreenOffKill);
        editor.commit();
    }

    public boolean getIsScreenOffKill(){
        return sPreferences.getBoolean("isScreenOffKill", false);
    }

	public void setIsNeedShowTips(boolean isNeedShowTips){
        editor.putBoolean("isNeedShowTips", isNeedShowTips);
        editor.commit();
    }

    public boolean getIsNeedShowTips(){
        return sPreferences.getBoolean("isNeedShowTips", false);
    }

	public void setIsshowAutokillTips(boolean isshowAutokillTips){
        editor.putBoolean("isshowAutokillTips", isshowAutokillTips);
        editor.commit();
    }

    public boolean getIsshowAutokillTips(){
        return sPreferences.getBoolean("isshowAutokillTips", false);
    }

	public void setIsshowIgnoreTips(boolean isshowIgnoreTips){
        editor.putBoolean("isshowIgnoreTips", isshowIgnoreTips);
        editor.commit();
    }

    public boolean getIsshowIgnoreTips(){
        return sPreferences.getBoolean("isshowIgnoreTips", false);
    }

	/**
	 * Returns 25 when nothing has been stored. After setMaxRunningAppNum(10), later calls return
	 * 10, also after a restart, since the value is committed to the file.
	 */
	public int getMaxRunningAppNum() {
	    return sPreferences.getInt("maxnum", 25);
    }
    
    public void setMaxRunningAppNum(int maxNum) {
        editor.putInt("maxnum", maxNum);
        editor.commit();
    }

	public int getNotifiyNum(){
        return sPreferences.getInt("notifiyNum", 0);
    }
    
    public void setNotifiyNum(int notifiyNum){
        editor.putInt("notifiyNum", notifiyNum);
        editor.commit();
    }

	/**
	 * Defaults to 20 under the key "time", apart from the value kept by getKillTimeIndex. Nothing
	 * here keeps the two in step, so setting one leaves the other as stored.
	 */
	public int getKillTimeInterval() {
	    return sPreferences.getInt("time", 20);
    }
    
    public void setKillTimeInterval(int time) {
        editor.putInt("time", time);
        editor.commit();
    }

	/**
	 * Stored under the key "timeIndex" and defaults to 3, the index of the 20-minute default.
	 */
	public int getKillTimeIndex() {
	    return sPreferences.getInt("timeIndex", 3);
    }
    
    public void setKillTimeIndex(int time) {
        editor.putInt("timeIndex", time);
        editor.commit();
    }

	/**
	 * Defaults to 3 under "numIndex", stored apart from the count under "maxnum"; changing one
	 * leaves the other unchanged.
	 */
	public int getMaxRunningAppNumIndex() {
	    return sPreferences.getInt("numIndex", 3);
    }
    
    public void setMaxRunningAppNumIndex(int numIndex) {
        editor.putInt("numIndex", numIndex);
        editor.commit();
    }

	public int getShowtipsNum(){
        return sPreferences.getInt("showtipsNum", 0);
    }
    
    public void setShowtipsNum(int showtipsNum){
        editor.putInt("showtipsNum", showtipsNum);
        editor.commit();
    }

	/**
	 * Kept under "usecount", while getUseNumCountNew reads a different key, "usercountnew". The
	 * two counters both start at 0 and change independently.
	 */
	public int getUseNumCount(){
        return sPreferences.getInt("usecount", 0);
    }
    
    public void setUseNumCount(int usecount){
        editor.putInt("usecount", usecount);
        editor.commit();
    }

	public int getUseNumCountNew(){
        return sPreferences.getInt("usercountnew", 0);
    }
    
    public void setUseNumCountNew(int usecount){
        editor.putInt("usercountnew", usecount);
        editor.commit();
    }

	public int getShowShoufaNum(){
        return sPreferences.getInt("showShoufaNum", 0);
    }
    
    public void setShowShoufaNum(int showShoufaNum){
        editor.putInt("showShoufaNum", showShoufaNum);
        editor.commit();
    }

	/**
	 * Static and separate from the preferences instance; getContext returns null until getInstance
	 * or this setter has run.
	 */
	public static void setContext(Context context) {
		SettingsProvide.context = context;
	}
	
	public static Context getContext() {
		return context;
	}
}
