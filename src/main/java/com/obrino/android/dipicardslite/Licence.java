package com.obrino.android.dipicardslite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.android.vending.licensing.ValidationException;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.UUID;

public class Licence extends Activity {
	//activity for license check
    // placeholder salt, replace with 20 random bytes
    private static final byte[] SALT = new byte[] {
    	0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    }; 
    public static final String ACCESS_KEY = "access_key";
    public static final String OBFU_ACCESS_KEY = "obfu_access_key";
    String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    /**
     * Activity class that goForward launches.
     */
    Class NEXTCLASS = JSplash.class;
    public static final String PREFERENCES_EULA = "eula2";
    public static final String PREFERENCE_EULA_ACCEPTED = "eula.accepted2";
    /**
     * Assigned in onCreate before any other method runs. show and its Accept handler read and
     * write the agreement flag through this object.
     */
    public static SharedPreferences preferences;
    
    public static final String ASSET_EULA = "EULA.txt";
    boolean accepted = false;
    Dialog pDia; 
    /**
     * Created only on the paid path in onCreate. isCachedLicense and allow use it, and both run
     * only from the checker callback that starts on that same path.
     */
    public AESObfuscator obfuscator;
    boolean accessGranted = false;
    
    private LicenseChecker mChecker;
    private MyLicenseCheckerCallback mLicenseCheckerCallback;
    
    /**
     * The finish after startActivity ends this gate, so pressing back on the next screen does not
     * come back here.
     */
    public void goForward(){
    	Intent main = new Intent(this, NEXTCLASS);
        startActivity(main);
        finish();
    }
    
    public boolean isCachedLicense(){
    	
    	boolean ris=false;
	  	  
	  	SharedPreferences settings = getSharedPreferences(PREFERENCES_EULA, 0);
	  	
	  	//the stored key must match its obfuscated copy
	    if (settings.contains(ACCESS_KEY)&&settings.contains(OBFU_ACCESS_KEY)){
	    	String accesskey = settings.getString(ACCESS_KEY, "");
	    	String deobfuakey = settings.getString(OBFU_ACCESS_KEY, "");
	    	try{
	    		if (accesskey.equals(obfuscator.unobfuscate(deobfuakey))){
	    			ris=true;
	    		}
	    	}catch (ValidationException e){
	    		e.printStackTrace();
	    	}
	    }
	    
	    return ris;
    }
    
    public void displayResult(final String result) {
        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
    }
    
    public boolean isFreeVersion(){
    	//determine if this app is free or fullversion
        return getPackageName().equals(getResources().getString(R.string.freeversion));
    }
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        preferences = getSharedPreferences(PREFERENCES_EULA, Activity.MODE_PRIVATE);
        
        // The free version skips the licence server and only asks for the agreement.
        if(isFreeVersion()==true) {
        	show(Licence.this); 
          }
        
        else{
        	pDia = new ProgressDialog(this, 0);
        	pDia.setTitle(getString(R.string.auth_waiting));           
        	pDia.show();
        	mLicenseCheckerCallback = new MyLicenseCheckerCallback();
        	
        	String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        	obfuscator = new AESObfuscator(SALT, getPackageName(), deviceId);
        	mChecker = new LicenseChecker(this, new ServerManagedPolicy(this, obfuscator), BASE64_PUBLIC_KEY);
        	
        	// checkAccess returns at once. Exactly one of allow, dontAllow or applicationError
        	// later decides what happens and deals with pDia.
        	mChecker.checkAccess(mLicenseCheckerCallback);
        }
    }
    
    /**
     * Returns false when the dialog is shown, leaving navigation to the Accept handler. Returns
     * true when the flag was already set and goForward has already run.
     */
    boolean show(final Activity activity) {
        if (!preferences.getBoolean(PREFERENCE_EULA_ACCEPTED, false)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("EULA");
            builder.setCancelable(true);
            builder.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    accepted = true;
                    accept(preferences);
                }
            });
            builder.setNegativeButton("Refuse", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    refuse(activity);
                }
            });
            // Dismissing with back or by tapping outside counts as refusing, because the builder
            // is cancelable.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    refuse(activity);
                }
            });
            builder.setMessage(readEula(activity));
            builder.create().show();
            return false;
        }
        else{
        	goForward();
        	return true;
        }
        
        
    }

    private void accept(SharedPreferences preferences) {
    	
        // commit writes the flag at once, so it is saved before this activity finishes in
        // goForward.
        preferences.edit().putBoolean(PREFERENCE_EULA_ACCEPTED, true).commit();
		goForward();
    }

    private void refuse(Activity activity) {
        activity.finish();
    }

    //READING EULA
    private CharSequence readEula(final Activity activity) {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(activity.getAssets().open(ASSET_EULA)));
            String line;
            final StringBuilder buffer = new StringBuilder();
            while ((line = in.readLine()) != null) buffer.append(line).append('\n');
            return buffer;
        } catch (final IOException e) {
            return "";
        } finally {
            closeStream(in);
        }
    }

    /**
     * Accepts null because the asset open can throw before in is assigned.
     */
    private void closeStream(final Closeable stream) {
        if (stream != null) try {
            stream.close();
        } catch (final IOException e) {
            // Ignore
        }
    }
    
    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {

        public void allow() {
            // store a random access key together with its obfuscated copy,
            // then dispose the progress dialog
            SharedPreferences settings = getSharedPreferences(PREFERENCES_EULA, 0);
			SharedPreferences.Editor editor = settings.edit();
			// A fresh UUID is made on every allow, but it is written only into entries that are
			// missing, so an existing key keeps its value.
			String randomUUID = UUID.randomUUID().toString(); 
			
			if (!settings.contains(ACCESS_KEY)){
				editor.putString(ACCESS_KEY, randomUUID);
				editor.commit();
			}
			if (!settings.contains(OBFU_ACCESS_KEY)){
				String obfuAcc = obfuscator.obfuscate(randomUUID);
				editor.putString(OBFU_ACCESS_KEY, obfuAcc);
				editor.commit();
			}
			
			pDia.dismiss();
        	// Skips showing the agreement if the activity is already closing, for example when the
        	// user left while the check was running.
        	if (!isFinishing()) {
            	
        		//licence ok, preberi kaj je z eula
            	show(Licence.this); 
            	if(preferences.getBoolean(PREFERENCE_EULA_ACCEPTED, false)){
            		goForward();
    			}
            	}
            
        }

        public void dontAllow() {
            // The server says the user is not licensed; fall back to a
            // locally cached access key if there is one.
        	
        	if (isCachedLicense()){
    			goForward();
    		}
    		else{
            pDia.dismiss();
            //opens the market on OK
            AlertDialog.Builder builder = new AlertDialog.Builder(Licence.this);
        	builder.setMessage(getString(R.string.access_denied));
        	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
	            	// Searches the market for the full-version package named by the fullversion
	            	// string, then closes this gate.
	            	Uri mkt_uri = Uri.parse("market://search?q=pname:"+getString(R.string.fullversion));
					Intent mkt_intent = new Intent(Intent.ACTION_VIEW, mkt_uri);
					startActivity(mkt_intent);
					finish();
				}
			});
        	builder.create().show();
    		}
        }

        public void applicationError(ApplicationErrorCode errorCode) {
        	
        	// Same cached-key fallback as dontAllow, so a check that cannot complete does not
        	// block a device that was licensed before.
        	if (isCachedLicense()){
    			goForward();
    		}
        	else{
            pDia.dismiss();
            //it will starts market 
            AlertDialog.Builder builder = new AlertDialog.Builder(Licence.this);
            builder.setMessage(getString(R.string.access_error));
        	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
	            	Uri mkt_uri = Uri.parse("market://search?q=pname:"+getString(R.string.fullversion));
					Intent mkt_intent = new Intent(Intent.ACTION_VIEW, mkt_uri);
					startActivity(mkt_intent);
					finish();
				}
			});
        	builder.create().show();
            // Shows the error code's name in a toast along with the dialog.
            displayResult(errorCode.toString());
            
        	}
        }
    }
    
    
}
