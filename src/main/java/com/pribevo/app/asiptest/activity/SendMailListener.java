/*
 * Receives the answer to sendEamil: success shows a toast, resets the chosen type and template to
 * -1 and empties the type, template and content fields so the next message starts blank, while
 * failure only shows a toast and keeps the input.
 */
package com.pribevo.app.asiptest.activity;

import com.pribevo.app.asiptest.utils.NetWorkTools;
import com.pribevo.app.asiptest.utils.Utils;

class SendMailListener implements NetWorkTools.RespListener {
    final InCallScreenActivity activity;

    SendMailListener(InCallScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResp(boolean success, Object response) {
        try {
            if (success) {
                Utils.showToast(activity.getThis(), "发送成功");
                activity.checkIndexMailType = -1;
                activity.checkIndexMailModel = -1;
                activity.tv_text_message_type.setText("");
                activity.tv_text_message_model.setText("");
                activity.et_text_meaasge_content.setText("");
            } else {
                Utils.showToast(activity.getThis(), "发送失败");
            }
        } catch (Exception e) {
        }
    }
}
