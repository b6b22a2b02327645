package com.obvanor.hi7.hi7client.receiver;

import com.bravobex.studio.service.DownloadService;

/**
 * 更新下载服务：应用退出时若仍在运行则停止。
 */
public class UpdateService extends DownloadService {
}
