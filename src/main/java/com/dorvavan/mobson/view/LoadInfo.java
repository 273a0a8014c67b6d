/*
 * Sums up one download as Downloader.GetDownloaderInfo reports it: total bytes, bytes already done
 * and the URL.
 */
package com.dorvavan.mobson.view;

public class LoadInfo
{
	/**
	 * Public, unlike the other fields, so it can be read without the getter.
	 */
	public int m_file_size;  //所下载文件的大小
	private int m_complete;  //所记录的完成度
	private String m_url;    //该信息对应的URL地址

	public LoadInfo(int file_size, int complete, String url)
	{
		m_file_size = file_size;
		m_complete = complete;
		m_url = url;
	}

	/**
	 * Leaves both sizes at 0 and the URL null.
	 */
	public LoadInfo()
	{

	}

	public int GetFileSize()
	{
		return m_file_size;
	}

	public void SetFileSize(int m_file_size)
	{
		this.m_file_size = m_file_size;
	}

	public int GetComplete()
	{
		return m_complete;
	}

	public void SetComplete(int m_complete)
	{
		this.m_complete = m_complete;
	}

	public String GetUrl()
	{
		return m_url;
	}

	public void SetUrl(String m_url)
	{
		this.m_url = m_url;
	}

}
