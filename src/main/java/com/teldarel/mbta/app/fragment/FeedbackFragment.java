package com.teldarel.mbta.app.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Feedback form that files a complaint record and, if the user picked an image, attaches it to
 * that record in a second request. The thank-you event is posted only after the last request
 * succeeds.
 */
public class FeedbackFragment extends ContactFormFragment
{
    public static final String TAG = FeedbackFragment.class.getSimpleName();

    @BindView(R.id.textfield_feedback_telephone)
    TextView telephone;
    @BindView(R.id.text_feedback_comments)
    TextView feedbackComments;
    @BindView(R.id.title_text_view)
    TextView titleTextView;

    @Override
    public int getRootLayoutResId()
    {
        return R.layout.fragment_feedback;
    }

    @Override
    protected void setupUi()
    {
        super.setupUi();

        titleTextView.setText(R.string.activity_contact_feedback);
    }

    /**
     * Creates a map of parameters from the form information, creates the async task, and executes it to send the request
     * to ServiceNow. On success the image is sent or the submitted event is posted; on failure the user is presented
     * with a toast message.
     */
    @Override
    public void submit()
    {
        Map<String, String> params = new HashMap<>();
        params.put("u_email", emailAddress.getText().toString()); //user's email address
        params.put("u_first_name", firstName.getText().toString()); //user's first name
        params.put("u_last_name", lastName.getText().toString()); //user's last name
        params.put("u_phone", telephone.getText().toString()); //user's telephone
        params.put("u_line", line.getSelectedItem().toString()); //line that pertains to the complaint
        params.put("u_station", station.getSelectedItem().toString()); //station
        // The date and time key is left out entirely when the pickers don't hold a valid date and
        // time, rather than being sent empty.
        if(hasValidDateAndTime())
            params.put("u_feedback_datetime", datePickerTextView.getText().toString() + " " + timePickerTextView.getText().toString()); //date
        // Blank or whitespace-only comments are sent as "No Comment". Any other text is sent as
        // typed, without trimming.
        if(feedbackComments.getText().toString().trim().length() < 1)
            params.put("u_comments", "No Comment"); //comment
        else
            params.put("u_comments", feedbackComments.getText().toString()); //comment
        // These four values are fixed and the same for every submission from this screen.
        params.put("u_type", "Complaint"); //complaint type
        params.put("u_write_to_the_top", "Yes");
        params.put("u_submission_method", "Mobile app");
        params.put("u_mailing_list", "No");

        new AsyncTask<Map<String, String>, Void, List<String>>()
        {
            // The dialog is built when the task is created, which happens on the UI thread inside
            // submit().
            private final ProgressDialog dialog = new ProgressDialog(getActivity());

            @Override
            protected void onPreExecute()
            {
                // The dialog can't be dismissed by the user, which blocks interaction until
                // onPostExecute closes it.
                dialog.setCancelable(false);
                dialog.setMessage("Sending feedback request...");
                dialog.show();
            }

            @Override
            protected List<String> doInBackground(Map<String, String>... params)
            {
                List<String> response;
                try
                {
                    // params[0] is the single map passed to execute().
                    response = WebUtils.sendCustomerRequest(params[0], WebUtils.feedbackUrl);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    // A failure becomes a one-element list holding the exception message.
                    // onPostExecute then always gets a list without "success" and shows that
                    // message in the toast.
                    response = new ArrayList<>();
                    response.add(e.getMessage());
                }

                return response;
            }

            @Override
            protected void onPostExecute(List<String> response)
            {
                dialog.cancel();
                // Success needs an element exactly equal to "success", since contains() compares
                // with equals().
                if(response.contains("success"))
                {
                    // With an image selected, the submitted event is posted by the image task
                    // instead, and only if that upload succeeds.
                    if(fileUri != null) //send image request if user selected an image
                    {
                        try
                        {
                            // sendImage reads element 1 of this response as the id of the new
                            // record.
                            sendImage(response);
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "There was an error sending the image.", Toast.LENGTH_LONG).show();
                        }
                    }
                    else //post contact form submitted event so that we can switch the fragment and display thank you screen to user
                        MBTAApplication.getBus().post(new ContactFormSubmittedEvent(true, ContactFragments.FEEDBACK));
                }
                else //display error message to user
                {
                    // The toast shows the whole list through its toString, for example "Error:
                    // [message]".
                    Toast t = Toast.makeText(getActivity(), "Error: " + response, Toast.LENGTH_LONG);
                    t.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                    t.show();
                }
            }
        }.execute(params);
    }

    /**
     * Creates an async task and passes it a map of parameters to send to ServiceNow. The request will
     * give details about the image and how to retrieve it from ServiceNow.
     * @param response The response list of the previous request to ServiceNow
     */
    private void sendImage(final List<String> response) throws Exception
    {
        Log.d("MBTA_APP", "Sending image with attached record id of " + response.get(1));
        Map<String, String> reqParams = new HashMap<>();
        reqParams.put("agent", "AttachmentCreator");
        reqParams.put("topic", "AttachmentCreator");
        reqParams.put("name", "mbta_image:image/jpeg"); //name of image file
        // Ties the attachment to the complaint record created by the first request.
        reqParams.put("source", "u_complaint:" + response.get(1)); //table and record id the image is attached to

        //read file contents into a byte array output stream and convert it to a string
        InputStream is = new FileInputStream(fileUri.getPath());
        // The whole file is held in memory before encoding.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int bufferSize = 1024;
        final byte[] buffer = new byte[bufferSize];
        int len;
        // read() returns -1 at end of file and may fill only part of the buffer, so only len bytes
        // are written each time.
        while((len = is.read(buffer)) != -1)
        {
            stream.write(buffer, 0, len);
        }
        is.close();
        // Base64 output is about 4/3 the input size, so a 3 MB image becomes about 4 MB of text.
        // DEFAULT also inserts line breaks into the output.
        reqParams.put("payload", Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT));
        new AsyncTask<Map<String, String>, Void, List<String>>()
        {
            private final ProgressDialog dialog = new ProgressDialog(getActivity());

            @Override
            protected void onPreExecute()
            {
                dialog.setCancelable(false);
                dialog.setMessage("Sending image request...");
                dialog.show();
            }

            @Override
            protected List<String> doInBackground(Map<String, String>... params)
            {
                // Stays null if the request throws, which onPostExecute treats as a failure.
                List<String> results = null;
                try
                {
                    results = WebUtils.sendImageRequest(params[0]);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                return results;
            }

            @Override
            protected void onPostExecute(List<String> results)
            {
                dialog.dismiss();
                if(results != null && results.contains("success"))
                    MBTAApplication.getBus().post(new ContactFormSubmittedEvent(true, ContactFragments.FEEDBACK));
                else
                {
                    Toast t = Toast.makeText(getActivity(), "There was an error sending the image.", Toast.LENGTH_LONG);
                    t.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                    t.show();
                }
            }
        }.execute(reqParams);
    }

    @OnClick(R.id.button_submit_feedback)
    public void onSubmitClick()
    {
        // The form is sent only when isFormValid() passes; otherwise this click does nothing here.
        if(isFormValid())
            submit();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Assumes the hosting application is MBTAApplication. The screen name is set before the
        // hit so the hit is reported under this screen.
        Tracker t = ((MBTAApplication) getActivity().getApplication()).getTracker();
        t.setScreenName("Feedback screen");
        t.send(new HitBuilders.AppViewBuilder().build());
    }
}
