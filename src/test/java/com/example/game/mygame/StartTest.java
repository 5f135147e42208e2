package com.example.game.mygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class StartTest extends GameTestBase {

    @Test
    public void startShowsThePageAndThePermissionScreen() throws Exception {
        List<String> screen = GameStart.startAndDescribe();
        assertTrue(screen.get(0), screen.get(0).matches(
                "page: https://webgame\\.example/rich_sdk/GNAndroidRH/index\\.html\\?v=\\d+"));
        assertEquals("permission screen: 该游戏需要获取手机状态权限才能初始化 [去授权] [取消]", screen.get(1));
    }
}
