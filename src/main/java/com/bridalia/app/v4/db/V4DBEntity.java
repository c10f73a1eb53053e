/*
 * xUtils3 entity for the table v4_cache, where each row stores one JSON string under a string key.
 * The id is the table's id column and has no setter, so only xUtils writes it.
 */
package com.bridalia.app.v4.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 本地缓存的一行：key对应一段JSON（如播放记录K_PLAY_HISTORY）
 */
@Table(name = "v4_cache")
public class V4DBEntity {

    @Column(name = "id", isId = true)
    private long id;

    @Column(name = "key")
    private String key;

    @Column(name = "jsonStr")
    private String jsonStr;

    public long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }
}
