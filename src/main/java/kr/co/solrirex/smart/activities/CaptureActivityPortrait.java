/*
 * Subclasses the barcode scanner's CaptureActivity without overriding anything.
 */
package kr.co.solrirex.smart.activities;

import com.journeyapps.barcodescanner.CaptureActivity;

public class CaptureActivityPortrait extends CaptureActivity {}
