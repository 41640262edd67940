/*
 * Collects a lost-item report on top of the shared contact form and posts it as a map of form
 * fields to the lost-and-found endpoint on a background task. When the reply holds "success" and
 * an image was picked, it uploads that image as a Base64 attachment to the new record. The
 * category spinner drives the item spinner: picking a category swaps the item list. submit builds
 * the map, its task's onPostExecute chains to sendImage when fileUri is set, and both paths end
 * the same way: a fresh copy of this fragment replaces the page when sendAnother is set, otherwise
 * a ContactFormSubmittedEvent for LOST is posted on the application bus. A failed request shows a
 * centered Toast and leaves the filled-in form on screen.
 */
package com.teldarel.mbta.app.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.teldarel.mbta.app.Events.ContactFormSubmittedEvent;
import com.teldarel.mbta.app.R;
import com.teldarel.mbta.app.application.MBTAApplication;
import com.teldarel.mbta.app.utils.WebUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LostSomethingFragment extends ContactFormFragment {
    public static final String TAG = LostSomethingFragment.class.getSimpleName();

    @BindView(R.id.textfield_lost_something_telephone)
    TextView telephone;

    @BindView(R.id.text_lost_size)
    TextView size;

    @BindView(R.id.text_lost_materials)
    TextView materials;

    @BindView(R.id.text_lost_colors)
    TextView colors;

    @BindView(R.id.text_lost_brand)
    TextView brand;

    @BindView(R.id.text_lost_comments)
    TextView comments;

    @BindView(R.id.spinner_category)
    Spinner category;

    @BindView(R.id.spinner_item)
    Spinner item;

    @BindView(R.id.title_text_view)
    TextView titleTextView;

    /**
     * Set by the button handler just before submit and read only when the request, or the image
     * upload after it, succeeds, to choose between reopening a blank form and posting the
     * submitted event. It is a field rather than an argument because the async callbacks read it
     * later.
     */
    protected boolean sendAnother = false;

    @Override
    protected void setupUi() {
        super.setupUi();

        titleTextView.setText(R.string.activity_contact_i_lost_something_title);

        // Position 0 of the category list is a prompt string, so the real categories from
        // R.array.categories start at position 1. The switch in onItemSelected relies on that
        // offset.
        List<String> tempList = new ArrayList<>();
        tempList.add(getString(R.string.activity_lost_something_categories));
        tempList.addAll(Arrays.asList(getResources().getStringArray(R.array.categories)));
        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.lost_something_spinner,
                tempList);
        categoryAdapter.setDropDownViewResource(R.layout.lost_something_spinner_item_layout);
        category.setAdapter(categoryAdapter);
        category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Maps positions 1 to 13 to item arrays in the order of R.array.categories. For
                // example, the third entry after the prompt (position 3) loads R.array.luggage.
                // Position 0, the prompt, matches no case and leaves the item spinner as it is.
                switch(i) {
                    case 1:
                        updateItemAdapter(getResources().getStringArray(R.array.personal_belongings));
                        break;
                    case 2:
                        updateItemAdapter(getResources().getStringArray(R.array.electronic_devices));
                        break;
                    case 3:
                        updateItemAdapter(getResources().getStringArray(R.array.luggage));
                        break;
                    case 4:
                        updateItemAdapter(getResources().getStringArray(R.array.jewelry_art_objects));
                        break;
                    case 5:
                        updateItemAdapter(getResources().getStringArray(R.array.cards));
                        break;
                    case 6:
                        updateItemAdapter(getResources().getStringArray(R.array.id_documents));
                        break;
                    case 7:
                        updateItemAdapter(getResources().getStringArray(R.array.pictures_music));
                        break;
                    case 8:
                        updateItemAdapter(getResources().getStringArray(R.array.childrens_belongings));
                        break;
                    case 9:
                        updateItemAdapter(getResources().getStringArray(R.array.books_and_notebooks));
                        break;
                    case 10:
                        updateItemAdapter(getResources().getStringArray(R.array.medical_items));
                        break;
                    case 11:
                        updateItemAdapter(getResources().getStringArray(R.array.tools));
                        break;
                    case 12:
                        updateItemAdapter(getResources().getStringArray(R.array.sport_equipment));
                        break;
                    case 13:
                        updateItemAdapter(getResources().getStringArray(R.array.clothes));
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Until a category is chosen, the item spinner holds a single placeholder entry. The
        // spinner's initial selection of position 0 reaches onItemSelected but matches no case, so
        // this placeholder stays.
        updateItemAdapter(new String[]{getString(R.string.activity_contact_lost_item)});

        // Keeps the soft keyboard hidden when the window gets focus, so it does not open over the
        // form on entry. The mode is set on the activity's window, not on this fragment's view.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public int getRootLayoutResId() {
        return R.layout.fragment_lost_something;
    }

    @OnClick(R.id.submit_button)
    public void onSubmitContainerClick() {
        // Both buttons run the same validation and differ only in the value stored in sendAnother.
        // When the form is invalid, nothing is submitted here.
        boolean canSubmit = isFormValid();

        if (canSubmit) {
            sendAnother = false;
            submit();
        }
    }

    /**
     * Same as the submit button, but on success the page is replaced with an empty copy of this
     * fragment, so another item can be reported.
     */
    @OnClick(R.id.add_another_item_button)
    public void onAddAnotherContainerClick() {
        boolean canSubmit = isFormValid();

        if (canSubmit) {
            sendAnother = true;
            submit();
        }

    }

    @Override
    public void submit() {
        // Keys are the field names sent to the endpoint. Text fields are always sent, even when
        // empty, while station, category and item are added only when their spinner has a
        // selection.
        Map<String, String> params = new HashMap<String, String>();
        params.put("u_email", emailAddress.getText().toString());
        params.put("u_first_name", firstName.getText().toString());
        params.put("u_last_name", lastName.getText().toString());
        params.put("u_phone", telephone.getText().toString());
        params.put("u_line", line.getSelectedItem().toString());

        if (station.getSelectedItem() != null) {
            params.put("u_station", station.getSelectedItem().toString());
        }

        // When a valid date and time exist, they are sent three ways: joined with a space as
        // u_lost_datetime, and split back into separate date and time values.
        if (hasValidDateAndTime()) {

            // dateTimeParts[0] is everything before the first space, which is the whole date text as
            // long as the date itself holds no space; dateTimeParts[1] is the time.
            String dt = datePickerTextView.getText().toString() + " " + timePickerTextView.getText().toString();
            String[] dateTimeParts = dt.split(" ");

            params.put("u_lost_datetime", dt);
            params.put("u_lost_date", dateTimeParts[0]);
            params.put("u_lost_time", dateTimeParts[1]);
        }

        if (category.getSelectedItem() != null) {
            params.put("u_item_category", category.getSelectedItem().toString());
        }

        if (item.getSelectedItem() != null) {
            params.put("u_item_subcategory", item.getSelectedItem().toString());
        }

        params.put("u_item_brand", brand.getText().toString());
        params.put("u_item_size", size.getText().toString());
        params.put("u_item_color", colors.getText().toString());
        params.put("u_item_materials", materials.getText().toString());
        params.put("u_submission_method", "Mobile app");

        final String commentString = comments.getText().toString();

        // Blank or whitespace-only comments are replaced by fixed placeholder texts, so
        // u_item_description and u_comments are present in every request.
        if (commentString != null && commentString.trim().length() > 0) {
            params.put("u_item_description", comments.getText().toString());
            params.put("u_comments", comments.getText().toString());
        } else {
            params.put("u_item_description", "Additional Comments.");
            params.put("u_comments", "Additional Comments");
        }

        // Runs the request off the UI thread. The map is the task's single argument and is read
        // back as params[0].
        new AsyncTask<Map<String, String>, Void, List<String>>() {

            private ProgressDialog dialog;

            {
                // The dialog is built when the task object is created, which happens inside submit
                // on the UI thread.
                dialog = new ProgressDialog(getActivity());

            }

            @Override
            protected void onPreExecute() {
                // Non-cancelable, so the user cannot dismiss it while the request runs;
                // onPostExecute closes it.
                dialog.setCancelable(false);
                dialog.setMessage("Sending lost request...");
                dialog.show();
            }

            @Override
            protected List<String> doInBackground(Map<String, String>... params) {
                List<String> response;
                try {
                    // A thrown exception is turned into a one-element list holding its message.
                    // onPostExecute then treats that list as a failure and shows the message in
                    // the error Toast.
                    response = WebUtils.sendCustomerRequest(params[0], WebUtils.lostAndFoundUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    response = new ArrayList<>();
                    response.add(e.getMessage());
                }

                return response;
            }

            @Override
            protected void onPostExecute(List<String> response) {
                if (dialog != null) {
                    dialog.cancel();
                }

                // Success means some element equals "success" exactly (List.contains uses equals),
                // not that some element contains it as a substring.
                if (response.contains("success")) {
                    // With an image picked, finishing the flow is left to the image upload task;
                    // without one, it happens right here.
                    if (fileUri != null) {
                        try {
                            // sendImage reads element 1 of this response as the record id. If it
                            // throws, the image error is shown as when its upload fails.
                            sendImage(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "There was an error sending the image.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (sendAnother) {
                            submitAnotherForm();
                        } else {
                            MBTAApplication.getBus().post(new ContactFormSubmittedEvent(true, ContactFragments.LOST));
                        }
                    }
                } else {
                    // The whole list is shown through its toString, e.g. "Error: [timeout]" for a
                    // one-element list holding "timeout".
                    Toast t = Toast.makeText(getActivity(), "Error: " + response, Toast.LENGTH_LONG);
                    t.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                    t.show();
                }
            }
        }.execute(params);

    }

    /**
     * Uploads the picked image as an attachment to the record just created. response is the record
     * response, and element 1 must be the record id. The whole file is read into memory before
     * encoding.
     */
    private void sendImage(List<String> response) throws Exception {
        Log.d("MBTA_APP", "Sending image with attached record id of " + response.get(1));

        Map<String, String> reqParams = new HashMap<>();
        // The attachment is tied to the created record by pairing a table name with the id from
        // the response: an id of 42 gives the source u_alm_lostandfound_inquiry:42.
        reqParams.put("agent", "AttachmentCreator");
        reqParams.put("topic", "AttachmentCreator");
        reqParams.put("name", "mbta_image:image/jpeg");
        reqParams.put("source", "u_alm_lostandfound_inquiry:" + response.get(1));

        // Create the input stream.
        InputStream is = new FileInputStream(fileUri.getPath());

        // Create a ByteArrayOutputStream.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        // Read from the file and write to the ByteArrayOutputStream.
        int bufferSize = 1024;
        byte buffer[] = new byte[bufferSize];
        try {
            // Copies the file in 1024-byte chunks until read returns -1 at end of file. Only len
            // bytes of each read are written because the last chunk is usually short: a 2,500-byte
            // file takes reads of 1024, 1024 and 452 bytes.
            while(true){
                int len = is.read(buffer);
                if ( len == -1 ) {
                    break;
                }
                stream.write(buffer, 0, len);
            }
        } finally {
            // Closing in finally releases the file even when a read or write throws. The exception
            // still reaches the caller in onPostExecute, which shows the image error Toast.
            is.close();
        }

        // Base-64 encode the output.
        // Base64 grows the data by a third: a 3,000-byte image becomes 4,000 characters.
        // Base64.DEFAULT also inserts line breaks into the payload.
        reqParams.put("payload", Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT));

        // Follows the same pattern as the task in submit: a progress dialog, the request in the
        // background, and the outcome handled on the UI thread.
        new AsyncTask<Map<String, String>, Void, List<String>>() {

            private final ProgressDialog dialog = new ProgressDialog(getActivity());

            @Override
            protected void onPreExecute() {
                dialog.setCancelable(false);
                dialog.setMessage("Sending image request...");
                dialog.show();
            }

            @Override
            protected List<String> doInBackground(Map<String, String>... params) {
                List<String> results = null;
                try {
                    // Unlike the task in submit, an exception here leaves results null, which
                    // onPostExecute treats as failure.
                    results = WebUtils.sendImageRequest(params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return results;
            }

            @Override
            protected void onPostExecute(List<String> results) {
                dialog.dismiss();

                // Null results and a list without an exact "success" element both count as
                // failure. On failure, the form stays open and no event is posted.
                if (results != null && results.contains("success")) {
                    if (sendAnother) {
                        submitAnotherForm();
                    } else {
                        MBTAApplication.getBus().post(
                                new ContactFormSubmittedEvent(true, ContactFragments.LOST));
                    }
                } else {
                    Toast t = Toast.makeText(getActivity(), "There was an error sending the image.",
                            Toast.LENGTH_LONG);
                    t.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                    t.show();
                }
            }
        }.execute(reqParams);
    }

    /**
     * Builds a new adapter on every call rather than changing the old one, so the item spinner's
     * selection resets to the first entry of items.
     */
    private void updateItemAdapter(final String[] items) {
        ArrayAdapter<String> itemAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.lost_something_spinner,
                items);

        itemAdapter.setDropDownViewResource(R.layout.lost_something_spinner_item_layout);
        item.setAdapter(itemAdapter);
    }

    /**
     * Swaps in a new, empty instance in the page container without adding a back stack entry, so
     * back navigation does not return to the submitted form.
     */
    private void submitAnotherForm() {
        getFragmentManager().beginTransaction()
                .replace(R.id.page_container, new LostSomethingFragment())
                .commit();
    }

    @Override
    public void onStart() {
        // Reports a screen view on every start, so coming back to this screen counts again.
        super.onStart();

        // Get tracker.
        Tracker t = ((MBTAApplication) this.getActivity().getApplication()).getTracker();

        // Set screen name.
        t.setScreenName("Lost Something Screen");

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
    }
}
