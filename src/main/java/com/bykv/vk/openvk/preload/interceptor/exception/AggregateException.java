/*
 * Merges several throwables into one exception whose stack trace joins the frames of each
 * throwable and its cause chain.
 */
package com.bykv.vk.openvk.preload.interceptor.exception;

import java.util.ArrayList;
import java.util.List;

/**
 * 聚合多个异常的Exception
 */
public class AggregateException extends Exception {
    public AggregateException(List<Throwable> list) {
        // With no errors, the exception keeps its own stack trace.
        if (list == null || list.isEmpty()) {
            return;
        }

        List<StackTraceElement> stackTraces = new ArrayList<>();
        for (Throwable e : list) {
            collectStackTrace(e, stackTraces);
        }

        setStackTrace(stackTraces.toArray(new StackTraceElement[stackTraces.size()]));
    }

    public final void collectStackTrace(Throwable target, List<StackTraceElement> elementList) {
        if (target == null) {
            return;
        }

        StackTraceElement[] stackTraces = target.getStackTrace();
        int length = stackTraces.length;
        for (int i = 0; i < length; i++) {
            StackTraceElement ste = stackTraces[i];
            if (i == 0) {
                String msg = target.getMessage();
                if (msg == null) {
                    msg = "";
                }

                // The first frame of each throwable gets this marker, the message and a
                // newline-tab prepended to its class name, so a printed trace shows each message
                // before its frames.
                String irrelevantLines = "\b\b\b\nCaused by:";

                String modifiedClassName = irrelevantLines + msg + "\n\t" + ste.getClassName();

                StackTraceElement modified = new StackTraceElement(
                        modifiedClassName, ste.getMethodName(), ste.getFileName(), ste.getLineNumber()
                );

                elementList.add(modified);
            } else {
                elementList.add(ste);
            }
        }

        // Recursing into the cause appends the nested causes' frames after this throwable's
        // frames.
        collectStackTrace(target.getCause(), elementList);
    }
}
