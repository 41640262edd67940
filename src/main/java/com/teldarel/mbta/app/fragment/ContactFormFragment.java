/*
 * Abstract base for contact form screens: it fills the line and station spinners, collects a date
 * and time through picker dialogs, lets the user attach one photo from a camera app or the
 * gallery, and checks the required fields before a subclass's submit. onCreate builds the pickers,
 * and onCreateView fills the spinners once the base view exists. The photo flow shares three
 * fields: performCameraAction sets fileUri and opens a chooser, onActivityResult turns the result
 * into a thumbnail and sets takingPicture to false, and a later click on the same button removes
 * the picture and clears fileUri. The pickers are built with this fragment, which implements
 * DateTimeSetter through setDate and setTime and writes the formatted values into the date and
 * time fields.
 */
package com.teldarel.mbta.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.teldarel.mbta.app.R;
import com.teldarel.mbta.app.application.Constants;
import com.teldarel.mbta.app.ui.DatePicker;
import com.teldarel.mbta.app.ui.DateTimeSetter;
import com.teldarel.mbta.app.ui.TimePicker;
import com.teldarel.mbta.app.utils.DateUtils;
import com.teldarel.mbta.app.utils.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class ContactFormFragment extends MBTABaseFragment implements DateTimeSetter {

	@BindView(R.id.textfield_first_name)
	TextView firstName;
	@BindView(R.id.textfield_last_name)
	TextView lastName;
	@BindView(R.id.textfield_email)
	TextView emailAddress;
	@BindView(R.id.textfield_date)
	TextView datePickerTextView;
	private DatePicker datePicker;
	@BindView(R.id.textfield_time)
	TextView timePickerTextView;
	private TimePicker timePicker;
	@BindView(R.id.thumb_view)
	ImageView thumbView;
	@BindView(R.id.add_picture_button)
	Button addPictureButton;
	@BindView(R.id.spinner_line)
	Spinner line;
	@BindView(R.id.spinner_station)
	Spinner station;

	/**
	 * Set only by the camera branch of onActivityResult; the gallery branch shows its bitmap
	 * without storing it here.
	 */
	protected Bitmap thumbnail;
	/**
	 * Location of the attached photo: set before the chooser opens, replaced by a file Uri in the
	 * gallery branch, and null after removal or a failed gallery lookup.
	 */
	protected Uri fileUri;
	/**
	 * True means the add-picture button opens the chooser; false means a picture is shown and the
	 * button removes it.
	 */
	protected boolean takingPicture = true;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built once here so they already exist when onDateTimeClick or onTimeClick first runs.
		datePicker = new DatePicker(this);
		timePicker = new TimePicker(this);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = super.onCreateView(inflater, container, savedInstanceState);
		setupUi();

		return view;
	}

	protected void setupUi() {
		// Index 0 holds the prompt text, so a selected position of 0 means no line was picked;
		// isFormValid relies on this.
		ArrayList<String> list = new ArrayList<String>();
		list.add(this.getString(R.string.activity_contact_line));
		List<String> tempList = Arrays.asList(getResources().getStringArray(R.array.feedback_lines));
		// Arrays.asList wraps the resource array, so sort reorders it in place; the spinner then
		// shows the prompt followed by the sorted lines.
		Collections.sort(tempList);
		list.addAll(tempList);
		ArrayAdapter<String> lineAdapter = new ArrayAdapter<>(getActivity(), R.layout.lost_something_spinner, list);
		lineAdapter.setDropDownViewResource(R.layout.lost_something_spinner_item_layout);
		this.line.setAdapter(lineAdapter);

		ArrayList<String> stationList = new ArrayList<>();
		stationList.add(this.getString(R.string.activity_contact_station));
		tempList = Arrays.asList(getResources().getStringArray(R.array.feedback_stations));
		Collections.sort(tempList);

		// Remove duplicate entries while keeping the sorted order.
		Set<String> stationSet = new LinkedHashSet<String>(tempList);
		// Example: sorted stations [A, A, B] give the list prompt, A, B.
		stationList.addAll(stationSet);
		ArrayAdapter<String> stationAdapter = new ArrayAdapter<>(getActivity(), R.layout.lost_something_spinner, stationList);
		stationAdapter.setDropDownViewResource(R.layout.lost_something_spinner_item_layout);
		this.station.setAdapter(stationAdapter);
	}

	protected void performCameraAction() {
		// take picture
		fileUri = MediaUtils.getOutputMediaFileUri(MediaUtils.MEDIA_TYPE_IMAGE); // create a file to save the image
		// One explicit intent per camera app found, each pointing EXTRA_OUTPUT at fileUri, so the
		// full image lands where the camera branch of onActivityResult looks for it.
		final List<Intent> cameraIntents = new ArrayList<>();
		final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		final PackageManager packageManager = getActivity().getPackageManager();
		final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
		for (final ResolveInfo res : listCam) {
			final String packageName = res.activityInfo.packageName;
			final Intent intent = new Intent(captureIntent);
			intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			intent.setPackage(packageName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			cameraIntents.add(intent);
		}
		// The gallery pick is the chooser's main intent and the camera intents are extra initial
		// entries, so one dialog offers both sources; either result comes back under
		// REQUEST_CAPTURE_IMAGE.
		final Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
		startActivityForResult(chooserIntent, Constants.REQUEST_CAPTURE_IMAGE);
	}

	protected boolean isFormValid() {
		// Every missing field adds its own line, so one alert lists all problems; true is returned
		// only when nothing was appended.
		boolean validForm = false;

		final StringBuffer message = new StringBuffer();
		if (firstName.getText().toString().trim().length() == 0) {
			message.append("A first name is required.\n");
		}
		if (lastName.getText().toString().trim().length() == 0) {
			message.append("A last name is required.\n");
		}
		if (emailAddress.getText().toString().trim().length() == 0) {
			message.append("An email address is required.\n");
		}
		// Both spinners keep a prompt at position 0, so this passes when either a line or a
		// station is chosen.
		if ((line.getSelectedItemPosition() == 0) && (station.getSelectedItemPosition() == 0)) {
			message.append("A line or station is required.\n");
		}
		if (datePickerTextView != null && datePickerTextView.getText().toString().trim().length() == 0) {
			message.append("Date is required.");
		}
		if (timePickerTextView != null && timePickerTextView.getText().toString().trim().length() == 0) {
			message.append("Time is required.");
		}

		if (message.length() > 0) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// The alert cannot be dismissed by back or an outside tap; its Ok button closes it and
			// the method has already returned false.
			builder.setMessage(message)
					.setCancelable(false)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			final AlertDialog alert = builder.create();
			alert.show();
		} else {
			validForm = true;
		}

		return validForm;
	}

	@OnClick(R.id.add_picture_button)
	public void onAddPictureClick() {
		if (takingPicture) {
			performCameraAction();
		} else {
			// reset thumbnail
			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
			params.gravity = Gravity.CENTER;
			final float scale = getActivity().getResources().getDisplayMetrics().density;
			params.topMargin = (int) (30 * scale + 0.5f);
			thumbView.setLayoutParams(params);
			addPictureButton.setText(R.string.activity_contact_add_picture);
			takingPicture = true;
			// Clearing fileUri detaches the photo, and resetting takingPicture makes the next
			// click open the chooser again.
			fileUri = null;
		}
	}

	@OnClick(R.id.textfield_date)
	public void onDateTimeClick() {
		datePicker.show(getFragmentManager(), getResources().getString(R.string.date_picker));
	}

	@OnClick(R.id.textfield_time)
	public void onTimeClick() {
		timePicker.show(getFragmentManager(), getResources().getString(R.string.time_picker));
	}

	@Override
	public void setDate(final Calendar dateTimeCal) {
		// The text written here is what isFormValid and hasValidDateAndTime test for emptiness.
		datePickerTextView.setText(DateUtils.CONTACT_FORM_DATE_FORMAT.format(dateTimeCal.getTime()));
	}

	@Override
	public void setTime(final Calendar dateTimeCal) {
		timePickerTextView.setText(DateUtils.CONTACT_FORM_TIME_FORMAT.format(dateTimeCal.getTime()));
	}

	/*
	 * This is required to override for any fragment that inherits from this base class.
	 */
	public abstract void submit();

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only this fragment's chooser request with RESULT_OK is handled; a canceled result leaves
		// every field unchanged, including the fileUri set in performCameraAction.
		if (requestCode == Constants.REQUEST_CAPTURE_IMAGE) {
			if (resultCode == Activity.RESULT_OK) {
				// Camera branch: the image is expected in the file at fileUri; if that file is
				// missing, nothing changes and the button still offers to add a picture.
				if (imageCapturedUsingCamera(data)) {
						if (fileUri != null) {
							final File imgFile = new File(fileUri.getPath());
							if (imgFile.exists()) {
								try {
									// The target size is 100 by 100; if decoding throws, thumbnail
									// keeps its earlier value but the layout still switches to the
									// shown state.
									thumbnail = MediaUtils.decodeSampledBitmapFromResource(imgFile.getAbsolutePath(), 100, 100);
								} catch (final Exception e) {
									e.printStackTrace();
								}
								// set thumbnail
								thumbView.setScaleType(ImageView.ScaleType.FIT_XY);
								thumbView.setImageBitmap(thumbnail);
								final float scale = getActivity().getBaseContext().getResources().getDisplayMetrics().density;
								// A 60 dp square thumbnail: at density 1.5 this is (int)(90.5) =
								// 90 px, and the 25 dp margins are (int)(38.0) = 38 px.
								final int pixels = (int) (60 * scale + 0.5f);
								final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pixels, pixels);
								params.gravity = Gravity.TOP;
								final int margin = (int) (25 * scale + 0.5f);
								params.setMargins(margin, margin, margin, margin);
								thumbView.setLayoutParams(params);
								addPictureButton.setText(R.string.activity_contact_remove_picture);
								takingPicture = false;
							}
						}
					} else {
						// Gallery branch: data is non-null here because imageCapturedUsingCamera
						// returns true for null data; the returned content Uri is queried for its
						// DATA column to get a file path.
						fileUri = data.getData();
						final String[] filePathColumn = { MediaStore.Images.Media.DATA };
						final Cursor cursor = getActivity().getContentResolver().query(fileUri, filePathColumn, null, null, null);
						try {
							// No cursor, no row or no DATA column gives a null path. A null path
							// makes new File throw NullPointerException, which leads to the alert
							// below instead of a thumbnail.
							final int columnIndex = cursor == null || !cursor.moveToFirst() ? -1 : cursor.getColumnIndex(filePathColumn[0]);
							final String picturePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
							// Replacing the content Uri with a file Uri makes fileUri hold a
							// filesystem path, as in the camera branch.
							fileUri = Uri.fromFile(new File(picturePath));
							try {
								Bitmap bitmap = MediaUtils.decodeSampledBitmapFromResource(picturePath, 100, 100);
								bitmap = MediaUtils.rotateBitmap(fileUri.getPath(), bitmap);
								thumbView.setImageBitmap(bitmap);
							} catch (final Exception e) {
								e.printStackTrace();
							}
							thumbView.setScaleType(ImageView.ScaleType.FIT_XY);

							final float scale = getActivity().getBaseContext().getResources().getDisplayMetrics().density;
							final int pixels = (int) (60 * scale + 0.5f);
							final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pixels, pixels);
							params.gravity = Gravity.TOP;
							final int margin = (int) (25 * scale + 0.5f);
							params.setMargins(margin, margin, margin, margin);
							thumbView.setLayoutParams(params);
							addPictureButton.setText(R.string.activity_contact_remove_picture);
							takingPicture = false;
						} catch (NullPointerException e) {
							// No picture is attached, so the form is sent without one.
							fileUri = null;
							new AlertDialog.Builder(getContext())
									.setTitle(getResources().getString(R.string.alert_title))
									.setMessage(R.string.upload_local_photos_alert_message)
									.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int i) {
											dialog.dismiss();
										}
									}).show();
						} finally {
							// Runs on success and on the NullPointerException path, so the cursor
							// is closed either way.
							if (cursor != null) {
								cursor.close();
							}
						}
					}
			}
		}
	}

	/**
	 * A null result Intent counts as a camera result, so only a non-null Intent can reach the
	 * gallery branch that reads data.getData().
	 */
	private boolean imageCapturedUsingCamera(Intent data) {
		if (data != null) {
			String action = data.getAction();

			// On Lollipop and later, a camera result may come back with
			// neither an action nor a data Uri
			boolean usingCamera = true;
			// From Lollipop on, an Intent with no action and no data Uri also counts as a camera
			// result, while a gallery pick carries a data Uri and goes to the other branch;
			// earlier versions need the ACTION_IMAGE_CAPTURE action itself.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				usingCamera = (action == null
						&& data.getData() == null)
						|| (action != null
						&& action.equals(MediaStore.ACTION_IMAGE_CAPTURE));
			} else {
				usingCamera = action != null
						&& action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
			}
			return usingCamera;
		}
		return true;
	}

	/**
	 * Unlike isFormValid this shows no dialog and does not trim, so a field holding only spaces
	 * still counts as filled.
	 */
	protected boolean hasValidDateAndTime() {
		return datePickerTextView.getText() != null
				&& datePickerTextView.getText().length() > 0
				&& timePickerTextView.getText() != null
				&& timePickerTextView.getText().length() > 0;
	}

}
