// Stand-in for the Baidu speech SDK's EventManagerFactory: its manager hands on to android.speech.SpeechRecognizer.
package com.baidu.speech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class EventManagerFactory {
    /**
     * The name is ignored in this stub, so any name gives a recogniser, whereas the Baidu SDK
     * picks the manager by name.
     */
    public static EventManager create(Context context, String name) {
        return new Asr(context);
    }

    /** "asr.start/stop/cancel" drive the platform recogniser; its callbacks come back as asr.* events. */
    private static class Asr implements EventManager, RecognitionListener {
        private final Context context;
        private final List<EventListener> listeners = new ArrayList<>();
        private SpeechRecognizer recognizer;

        Asr(Context context) {
            this.context = context;
        }

        @Override
        public void send(String name, String params, byte[] data, int offset, int length) {
            if ("asr.start".equals(name)) {
                if (recognizer == null) {
                    recognizer = SpeechRecognizer.createSpeechRecognizer(context);
                    recognizer.setRecognitionListener(this);
                }
                recognizer.startListening(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
            } else if ("asr.stop".equals(name) && recognizer != null) {
                recognizer.stopListening();
            } else if ("asr.cancel".equals(name) && recognizer != null) {
                recognizer.cancel();
                recognizer.destroy();
                recognizer = null;
            }
        }

        @Override
        public void registerListener(EventListener listener) {
            listeners.add(listener);
        }

        @Override
        public void unregisterListener(EventListener listener) {
            listeners.remove(listener);
        }

        private void emit(String name, String params) {
            for (EventListener l : new ArrayList<>(listeners)) l.onEvent(name, params, null, 0, 0);
        }

        @Override public void onReadyForSpeech(Bundle params) { emit("asr.ready", null); }
        @Override public void onBeginningOfSpeech() { emit("asr.begin", null); }
        @Override public void onEndOfSpeech() { emit("asr.end", null); }
        @Override public void onError(int error) { emit("asr.finish", "{\"error\":" + error + "}"); }

        @Override
        public void onResults(Bundle results) {
            List<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            JSONArray list = new JSONArray(texts == null ? new ArrayList<String>() : texts);
            emit("asr.finish", "{\"error\":0,\"results_recognition\":" + list + "}");
        }

        @Override public void onRmsChanged(float rmsdB) { }
        @Override public void onBufferReceived(byte[] buffer) { }
        @Override public void onPartialResults(Bundle partialResults) { }
        @Override public void onEvent(int eventType, Bundle params) { }
    }
}
