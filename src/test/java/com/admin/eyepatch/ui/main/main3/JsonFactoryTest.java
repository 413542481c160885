/*
 * Tests the text JsonFactory builds from assistant answers. Weather returns answer.text unchanged,
 * and a joke uses only the first result's title and content. A joke with no data, or with an empty
 * result list, gives an empty string.
 */
package com.admin.eyepatch.ui.main.main3;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonFactoryTest {

    @Test
    public void weatherSaysTheAnswerAndJokeTellsTitleAndContent() {
        assertEquals("北京今天晴，25℃", JsonFactory.getWeatherJson(
                "{\"rc\":0,\"service\":\"weather\",\"answer\":{\"text\":\"北京今天晴，25℃\"},\"data\":{\"result\":[{\"city\":\"北京\"}]}}"));
        // The second result, titled "二", is ignored; only the first is read.
        assertEquals("请听笑话:  \"小明\"\n    小明说……", JsonFactory.getJokeJson(
                "{\"rc\":0,\"service\":\"joke\",\"data\":{\"result\":[{\"title\":\"小明\",\"content\":\"小明说……\"},{\"title\":\"二\"}]}}"));
    }

    @Test
    public void jokeWithoutAResultIsEmpty() {
        assertEquals("", JsonFactory.getJokeJson("{\"rc\":0,\"service\":\"joke\"}"));
        assertEquals("", JsonFactory.getJokeJson("{\"rc\":0,\"service\":\"joke\",\"data\":{\"result\":[]}}"));
    }
}
