package com.ms.iportal.app.ns;

import android.app.Activity;
import android.content.Intent;

import com.ms.asmi.framework.buffer.ReqStream;
import com.ms.asmi.framework.egi.IReqAction;
import com.ms.asmi.framework.exception.RException;
import com.ms.asmi.framework.exception.RWarn;
import com.ms.asmi.framework.struct.Attribute;
import com.ms.asmi.framework.struct.EValue;
import com.ms.asmi.framework.util.Validate;
import com.ms.iportal.constant.CApp;
import com.ms.iportal.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class A1099 implements IReqAction {

    final static String ACTIVITY = "activity://";


    @Override
    public void execute(ReqStream reqStream) {
        String namespace = reqStream.getString("namespace");
        int requestCode = reqStream.getInteger("requestCode", 0);
        if (Validate.isEmpty(namespace)) {
            throw new RWarn(RWarn._999899, "namespace为空");
        }
        // Removing "namespace" here keeps it out of the attributes forwarded below.
        reqStream.getDownbuf().remove("namespace");

        List<EValue> attrs = new ArrayList<>(reqStream.getDownbuf().size());
        for (Map.Entry<String, Object> entry : reqStream.getDownbuf().entrySet()) {
            attrs.add(new EValue(entry.getKey(), entry.getValue()));
        }
        try {
            Activity activity = reqStream.getActivity();
            int index = namespace.indexOf('?');
            if (namespace.startsWith(ACTIVITY)) {
                // For ".ui.Foo?x=1", the name runs up to the '?' and gives ".ui.Foo". Without a
                // '?', it runs to the end. Any "com.kmyz" in the name is rewritten to "com.ms".
                String actName = namespace.substring(ACTIVITY.length(), index == -1 ? namespace.length() : index)
                        .replace("com.kmyz", "com.ms");
                if (actName.startsWith(".")) {
                    // A leading dot marks a name relative to CApp.K_PackageName, which is prefixed
                    // to it.
                    actName = CApp.K_PackageName + actName;
                }
                Intent intent = new Intent(activity, Class.forName(actName));
                Attribute attribute = null;
                if (index != -1) {
                    attribute = CommonUtils.toAttribute(namespace.substring(index + 1));
                }
                if (!reqStream.getDownbuf().isEmpty()) {
                    attribute = attribute == null ? new Attribute() : attribute;
                    // Down-buffer entries are put after the parsed query values, into the same
                    // Attribute.
                    for (Map.Entry<String, Object> entity : reqStream.getDownbuf().entrySet()) {
                        attribute.put(entity.getKey(), entity.getValue());
                    }
                }
                if (attribute != null) {
                    intent.putExtra("asmi_attr", attribute);
                }
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (RException r) {
            throw r;
        } catch (Exception r) {
            throw new RException(RException._999998, "组件1099(namespace)处理错(reason=" + r.getMessage() + ")");
        }
        reqStream.putReason(RWarn._000000, "成功");
    }


}
