/*
 * Maps a command id to a Response; NetWorkEndPoint.process treats a null result as having nothing
 * to parse.
 */
package com.bravobex.studio.commu.parse;

/**
 * 按命令号给出应答对象。
 */
public interface IResponseParser {
	Response getResponse(int commandId);
}
