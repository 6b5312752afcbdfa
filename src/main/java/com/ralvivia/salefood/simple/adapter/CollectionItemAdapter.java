/*
 * Lists OtherReceivablesType entries inside a CollectionItemActivity and lets the user delete or
 * rename entries of type 0 through confirmation and input dialogs. Each action starts an HttpTask
 * tagged REMOVE or SUBMIT, carrying the user's token and the role "simple", with this adapter
 * registered to receive the task callbacks. taskStart shows the activity's loading dialog and
 * taskFailed hides it and shows a network-error toast. taskSuccessful parses the JSON code, where
 * 200 reloads the screen through init and 201 calls restartLogin.
 */
package com.ralvivia.salefood.simple.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.activity.CollectionItemActivity;
import com.ralvivia.salefood.simple.model.OtherReceivablesType;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomDialog;
import com.ralvivia.salefood.simple.view.CustomInputDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionItemAdapter extends BaseAdapter implements HttpTask.HttpTaskHandler {

    /**
     * Tags passed to HttpTask and handed back in each callback, so one handler can tell delete
     * responses from rename responses.
     */
    private static final int REMOVE = 0;
    private static final int SUBMIT = 1;
    /**
     * Typed as the concrete activity rather than Context because the callbacks call its
     * loading-dialog, toast, init and restartLogin methods.
     */
    private CollectionItemActivity mContext;
    private List<OtherReceivablesType> collectionItems;

    public CollectionItemAdapter(CollectionItemActivity context, List<OtherReceivablesType> collectionItems) {
        mContext = context;
        this.collectionItems = collectionItems;
    }

    @Override
    public int getCount() {
        return collectionItems.size();
    }

    @Override
    public Object getItem(int position) {
        return collectionItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.collection_item_item, null);
        TextView collectionItemName = (TextView) view.findViewById(R.id.collection_item_name);
        TextView edit = (TextView) view.findViewById(R.id.edit);
        TextView remove = (TextView) view.findViewById(R.id.remove);
        collectionItemName.setText(collectionItems.get(position).getName());

        //仅类型为0的收款项目可编辑和删除
        if(collectionItems.get(position).getType() == 0){
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                    builder.setTitle(R.string.prompt);
                    builder.setMessage(R.string.collection_delete_prompt);
                    builder.setPositiveButton(R.string.confirm);
                    builder.setNegativeButton(R.string.cancel);
                    builder.setButtonClickListener(new CustomDialog.OnListener() {
                        @Override
                        public void confirm(CustomDialog dialog) {
                            Map<String, Object> params = new HashMap<String, Object>();
                            // The id is converted to its text form before going into the request
                            // parameters.
                            params.put("id", collectionItems.get(position).getId()+"");
                            HttpTask httpTask = new HttpTask(mContext, REMOVE);
                            // The adapter registers itself, so the outcome arrives through
                            // taskSuccessful or taskFailed with tag REMOVE.
                            httpTask.setTaskHandler(CollectionItemAdapter.this);
                            httpTask.setClientToken(UserUtil
                                    .getToken((mContext)));
                            httpTask.setClientRole("simple");
                            httpTask.execute(UrlUtil.OTHER_RECEIVABLES_TYPE_DEL_URL, params);

                            // The dialog closes as soon as the request starts, without waiting for
                            // the response; progress is then shown by the loading dialog that
                            // taskStart opens.
                            dialog.dismiss();
                        }

                        @Override
                        public void cancel(CustomDialog dialog) {
                            dialog.dismiss();
                        }

                    });
                    builder.create().show();
                }
            });

            edit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    CustomInputDialog.Builder builder = new CustomInputDialog.Builder(mContext);
                    builder.setTitle(R.string.update_collection_item);
                    builder.setPromptText(R.string.collection_item_prompt);
                    // Pre-fills the input with the current name so the user edits it rather than
                    // retyping it.
                    builder.setContentText(collectionItems.get(position).getName());
                    builder.setPositiveButton(R.string.confirm);
                    builder.setNegativeButton(R.string.cancel);
                    builder.setButtonClickListener(new CustomInputDialog.OnListener() {
                        @Override
                        public void confirm(CustomInputDialog dialog, String inputContent) {
                            // Empty input keeps the dialog open and shows a toast. Any other text,
                            // including text made only of spaces, is sent.
                            if(!inputContent.equals("")){
                                Map<String, Object> params = new HashMap<String, Object>();
                                params.put("id", collectionItems.get(position).getId()+"");
                                // Sends the id and the new name to the edit endpoint under tag
                                // SUBMIT.
                                params.put("name", inputContent);
                                HttpTask httpTask = new HttpTask(mContext, SUBMIT);
                                httpTask.setTaskHandler(CollectionItemAdapter.this);
                                httpTask.setClientToken(UserUtil
                                        .getToken((mContext)));
                                httpTask.setClientRole("simple");
                                httpTask.execute(UrlUtil.OTHER_RECEIVABLES_TYPE_EDIT_URL, params);

                                dialog.dismiss();
                            }else{
                                mContext.showToast(R.string.other_receivables_promt);
                            }
                        }

                        @Override
                        public void cancel(CustomInputDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            });
        }else{
            // Rows of any type other than 0 hide both buttons and get no click listeners.
            remove.setVisibility(View.GONE);
            edit.setVisibility(View.GONE);
        }
        
        return view;
    }

    @Override
    public void taskStart(int tag) {
        // Both tags show the same submit_loading message; any other tag does nothing.
        switch (tag) {
            case REMOVE:
                mContext.showLoadingDialog(R.string.submit_loading);
                break;
            case SUBMIT:
                mContext.showLoadingDialog(R.string.submit_loading);
                break;
            default:
                break;
        }
    }

    @Override
    public void taskSuccessful(String response, int tag) {
        // Dispatches the raw response text by tag to the matching parser.
        switch (tag) {
            case REMOVE:
                removeSuccessful(response);
                break;
            case SUBMIT:
                submitSuccessful(response);
                break;
            default:
                break;
        }
    }

    @Override
    public void taskFailed(int tag) {
        // A failure on either request hides the loading dialog opened in taskStart and shows
        // net_err; the list is not reloaded.
        switch (tag) {
            case REMOVE:
                mContext.hideLoadingDialog();
                mContext.showToast(R.string.net_err);
                break;
            case SUBMIT:
                mContext.hideLoadingDialog();
                mContext.showToast(R.string.net_err);
                break;
            default:
                break;
        }
    }

    /**
     * Hides the loading dialog first, then reads the integer code field from the JSON body. 200
     * re-runs the activity's init to refresh the list, 201 calls restartLogin, and any other code
     * leaves the screen as it is with no message. A body that is not a JSON object, or that has no
     * code field, makes the Gson calls throw.
     */
    private void removeSuccessful(String response) {
        mContext.hideLoadingDialog();
        JsonElement respJsonElement = new JsonParser().parse(response);
        JsonObject respJsonObject = respJsonElement.getAsJsonObject();
        int code = respJsonObject.get("code").getAsInt();
        if (code == 200) {
            mContext.init();
        } else if (code == 201) {
            mContext.restartLogin();
        } 
    }

    /**
     * Same handling as removeSuccessful, applied to the rename response.
     */
    private void submitSuccessful(String response) {
        mContext.hideLoadingDialog();
        JsonElement respJsonElement = new JsonParser().parse(response);
        JsonObject respJsonObject = respJsonElement.getAsJsonObject();
        int code = respJsonObject.get("code").getAsInt();
        if (code == 200) {
            mContext.init();
        } else if (code == 201) {
            mContext.restartLogin();
        } 
    }

}
