/*
 * Defines the names of the app's sound cues as string constants: answer feedback, coin gain, story
 * start and end, purchase and subscription prompts, medals and task completion. Every value is a
 * different string, so each constant picks out exactly one sound.
 */
package com.caldevio.kada.module.audio;

public interface AudioName {
    /**
     * Interface fields are implicitly public static final, and string constants are copied into
     * the code that reads them. A changed value only reaches callers that are recompiled.
     */
    String ANSWER_AUDIO = "answerAudio";
    String ANSWER_RIGHT_AUDIO = "answerRightAudio";
    String ANSWER_WRONG_AUDIO = "answerWrongAudio";
    String DAILY_BOOK_AUDIO = "dailyBookAudio";
    String FIRST_ANSWER_AUDIO = "firstAnswerAudio";
    String GAIN_COIN_AUDIO = "gainCoinAudio";
    String GAIN_COIN_SHOW_AUDIO = "gainCoinShow";
    String GENIUS_AUDIO = "geniusAudio";
    String READ_FINISH_AUDIO = "readFinishAudio";
    String STORY_BEGIN_AUDIO = "storyBeginAudio";
    String STORY_END_AUDIO = "storyEndAudio";
    String STORY_END_FREE_AUDIO = "storyEndFreeAudio";
    String FINISH_TASK_AUDIO = "finishTaskAudio";
    String APP_START_AUDIO = "appStartAudio";
    String NEED_MOM_BUY_AUDIO = "needMomBuyAudio";
    String LET_MOM_BUY_AUDIO = "letMomBuyAudio";
    String NEET_MOM_SUBSCRIBE_AUDIO = "needMomSubscribeAudio";
    String LET_MOM_SUBSCRIBE_AUDIO = "letMomSubscribeAudio";
    String UPDATE_NEXT_MONDAY_AUDIO = "updateNextMonday";
    String UPDATE_IN_THE_FUTURE_AUDIO = "updateInTheFutureAudio";
    String TAG_TASK_RECEIVED = "tagTaskReceived";
    String TAG_BOOK_COLLECTION_BG_AUDIO = "tagBookCollectionBgAudio";
    String TAG_BOOK_QUESTION_AUDIO = "tagBookQuestionAudio";
    String TAG_MEDAL_AUDIO = "tagMedalAudio";
    String TAG_MEDAL_BEFORE_AUDIO = "tagMedalBeforeAudio";
}
