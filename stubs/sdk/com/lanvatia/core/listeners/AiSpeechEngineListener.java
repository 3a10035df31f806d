// Stand-in for the speech-scoring SDK's engine listener. Calls arrive on the main thread.
package com.lanvatia.core.listeners;

import com.lanvatia.core.AiSpeechEngine;

public interface AiSpeechEngineListener {
	void onRecording(AiSpeechEngine engine, float passedTime);

	void onReceiveResponseJson(AiSpeechEngine engine, String id, String json);

	void onFinishRecording(AiSpeechEngine engine, int reason);

	void onFinishReplaying(AiSpeechEngine engine, int reason);
}
