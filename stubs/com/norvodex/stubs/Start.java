/*
 * Creates and binds the service, then launches the launcher activity through Robolectric. For each
 * tab, it selects the tab, finds the first ListView in the shown window and prints the title and
 * every row's texts.
 */
package com.norvodex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norvodex.activity.BluetoothLeService;
import com.norvodex.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, with Robolectric as the app's host: launches the app's launcher activity as the
 * launcher would, with the bracelet stand-in in range, shows each tab and prints its screen row
 * by row. Run it with the start command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/** Starts the app as the launcher does: the service the main screen binds, then the main screen. */
	public static MainActivity launch() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BluetoothLeService.class), service.onBind(null));
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		return (MainActivity) Robolectric.buildActivity(main, launcher).setup().get();
	}

	/** What a list shows, one line a row. */
	public static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row for every position, so rows
			// off screen are printed too.
			texts(list.getAdapter().getView(i, null, list), out);
			out.append('\n');
		}
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append(' ');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
		}
	}

	@Test
	public void start() throws Exception {
		new Bracelet("Bracelet", "C0:FF:EE:00:00:01");
		MainActivity main = launch();
		for (int tab = 0; tab < main.getTabWidget().getTabCount(); tab++) {
			main.getTabHost().setCurrentTab(tab);
			Activity shown = main.getCurrentActivity();
			System.out.println("== " + main.getTitle());
			System.out.print(rows(findList(shown.getWindow().getDecorView())));
		}
	}

	private static ListView findList(View view) {
		if (view instanceof ListView) return (ListView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView list = findList(((ViewGroup) view).getChildAt(i));
				if (list != null) return list;
			}
		}
		return null;
	}
}
