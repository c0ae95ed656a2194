package com.caldevio.kada.module.search.model.dto;

import com.caldevio.kada.main.model.RedirectInfo;

/**
 * 搜索配置项
 */
public class SearchConfigItemDto extends RedirectInfo {
}
