/*
 * Android activity whose creation runs only the default framework setup.
 */
package archive;

import android.app.Activity;
import android.os.Bundle;

public class Gallery extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android throws unless the superclass onCreate is called.
		super.onCreate(savedInstanceState);	
	}
	

}
