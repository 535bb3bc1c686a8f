package com.cylanex.sdk;
public class YCSDKApiAccess { public static void showMenu() { com.cylanex.sdk.open.YCSDKApi.with().showMenu(true); } }
