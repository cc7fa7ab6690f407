/*
 * Stand-in for TmeLib's adapter that reports its advertising events to Localytics. The TmeLib
 * stand-in shows no ads, so there are no events to report.
 */
package com.timmystudios.tmelib;

public class TmeLocalyticsAdapter implements TmeLib.AdvertisingEventsListener {
}
