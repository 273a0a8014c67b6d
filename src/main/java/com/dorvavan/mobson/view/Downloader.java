/*
 * Downloads a URL into a local file with several threads. Each thread fetches one byte range with
 * an HTTP Range header and writes it at the matching file offset, so an interrupted download can
 * resume. GetDownloaderInfo must be called before Download. On a first download it reads the size,
 * preallocates the file, splits it into ranges and stores them through NavitDatabase; otherwise it
 * reloads the stored ranges. Download starts one MyThread per range. The threads share the
 * volatile m_state, which Pause sets to stop them, and report progress to m_handler.
 */
package com.dorvavan.mobson.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class Downloader {
	private static final int INIT = 1; // 定义三种下载的状态：初始化状态，正在下载状态，暂停状态
	private static final int DOWNLOADING = 2;
	private static final int PAUSE = 3;
	private String m_url; // 记录下载的网址
	private String m_localfile; // 保存路径
	private int m_threadcount; // 线程数
	private Handler m_handler; // 更新进度条的handler
	/**
	 * volatile so that worker threads see a Pause made on another thread.
	 */
	private volatile int m_state = INIT; // 下载器状态

	private int m_file_size; // 所下载文件大小

	// 缓存各线程下载的长度
	private ArrayList<DownloadInfo> m_infos; // 下载信息

	public Downloader(String url, String localfile, int threadcount,
			Context context, Handler handler) {
		m_url = url;
		m_localfile = localfile;
		m_threadcount = threadcount;
		m_handler = handler;
		// The database is reached here with the context; the later NavitDatabase calls pass none.
		NavitDatabase.GetDB(context, "Navit");
	}

	/**
	 * 重置下载状态
	 */
	public void Reset() {
		// Download only refuses to start while the state is DOWNLOADING, so both INIT and PAUSE
		// allow a restart.
		m_state = INIT;
	}

	/**
	 * 暂停下载
	 */
	public void Pause() {
		// Each worker checks the state after every buffer it writes, so it stops after at most one
		// more buffer.
		m_state = PAUSE;
	}

	/**
	 * 删除下载信息
	 */
	public void DeleteUrl(String url) {
		NavitDatabase.DeleteDownloadInfo(url);
	}

	/**
	 * 判断是否首次下载
	 */
	private boolean IsFirstDownload(String url) {
		return NavitDatabase.IsFirstDownload(url);
	}

	/**
	 * 初始化; false when the size can't be had or the file can't be set up.
	 */
	private boolean DownloaderInit() {
		try {
			URL url = new URL(m_url);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setConnectTimeout(5 * 1000);
			connection.setRequestMethod("GET");
			// A non-200 answer becomes an IOException, which is caught below and turns into false.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode());
			// 获取文件大小
			m_file_size = connection.getContentLength();
			File file = new File(m_localfile);
			if (!file.exists()) {
				file.createNewFile();
			}
			// 本地访问文件
			RandomAccessFile access_file = new RandomAccessFile(file, "rwd");
			// Preallocates the full size so each thread can seek to its own range and write on its
			// own.
			access_file.setLength(m_file_size);
			access_file.close();
			connection.disconnect();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean IsDownloading() {
		return m_state == DOWNLOADING;
	}

	/**
	 * 获取下载器信息; null when a first download can't be set up, and then nothing is stored.
	 */
	public LoadInfo GetDownloaderInfo() {
		if (IsFirstDownload(m_url)) {
			if (!DownloaderInit())
				return null;
			// 切割文件
			int range = m_file_size / m_threadcount;
			m_infos = new ArrayList<DownloadInfo>();
			for (int i = 0; i < m_threadcount - 1; i++) {
				DownloadInfo info = new DownloadInfo(i, i * range, (i + 1)
						* range - 1, 0, m_url);
				m_infos.add(info);
			}
			DownloadInfo info = new DownloadInfo(m_threadcount - 1,
					(m_threadcount - 1) * range, m_file_size - 1, 0, m_url);
			m_infos.add(info);
			// 保存infos中的数据到数据库
			NavitDatabase.InsertDownloadInfo(m_infos);

			// 创建一个LoadInfo对象记录下载器的具体信息
			return new LoadInfo(m_file_size, 0, m_url);
		} else {
			// 得到数据库中已有的urlstate的下载器的具体信息
			m_infos = NavitDatabase.GetDownloadInfo(m_url);
			int size = 0;
			int complete_size = 0;
			for (DownloadInfo info : m_infos) {
				complete_size += info.GetCompleteSize();
				// The ends are inclusive, hence the +1; the sum rebuilds the total size from the
				// stored ranges.
				size += info.GetEndPosition() - info.GetStartPosition() + 1;
			}
			return new LoadInfo(size, complete_size, m_url);
		}
	}

	/**
	 * 工作线程（子线程）的工作内容
	 */
	public class MyThread extends Thread {
		private int m_thread_id; // 线程的id
		private int m_start_pos; // 开始位置
		private int m_end_pos; // 结束位置
		private int m_complete_size; // 完成度
		private String m_url; // 下载路径

		/**
		 * 构造方法 存储信息
		 */
		public MyThread(int thread_id, int start_pos, int end_pos,
				int complete_size, String url) {
			m_thread_id = thread_id;
			m_start_pos = start_pos;
			m_end_pos = end_pos;
			m_complete_size = complete_size;
			m_url = url;
		}

		@Override
		public void run() {
			HttpURLConnection http_url = null;
			InputStream in = null;
			RandomAccessFile random_access_file = null;
			int update_length = 0;
			try {
				URL url = new URL(m_url);
				http_url = (HttpURLConnection) url.openConnection();
				http_url.setConnectTimeout(5 * 1000);
				// Asks only for the bytes not yet written, up to the inclusive end of this range.
				http_url.setRequestProperty("Range", "bytes="
						+ (m_start_pos + m_complete_size) + "-" + m_end_pos);
				random_access_file = new RandomAccessFile(m_localfile, "rwd");
				// The write offset matches the first byte requested, so resumed data lands in
				// place.
				random_access_file.seek(m_start_pos + m_complete_size);
				// 将要下载的文件储存到file中
				in = http_url.getInputStream();
				byte[] buffer = new byte[8 * 1024];
				int length = -1;
				while ((length = in.read(buffer)) != -1) {
					random_access_file.write(buffer, 0, length);
					m_complete_size += length;
					// 更新数据库中的完成度
					update_length += length;
					// Progress messages are batched every 64 KiB. Each carries what=1, the URL and
					// the byte count in arg1.
					if (update_length >= 64 * 1024) {
						// 进行设置显示进度条操作
						Message message = Message.obtain();
						message.what = 1;
						message.obj = m_url;
						message.arg1 = update_length;
						m_handler.sendMessage(message);
						update_length = 0;
					}
					// The stored progress is updated after every buffer, not only at 64 KiB, so a
					// resume repeats little data.
					NavitDatabase.UpdateDownloadInfo(m_thread_id,
							m_complete_size, m_url);
					// The break comes after the database update, so the stored size matches what
					// was written.
					if (m_state == PAUSE) // 暂停状态，退出
					{
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					// 关闭资源
					if (update_length != 0) {
						// 进行设置显示进度条操作
						Message message = Message.obtain();
						message.what = 1;
						message.obj = m_url;
						message.arg1 = update_length;
						m_handler.sendMessage(message);
					}
					if (in != null)
						in.close();
					if (random_access_file != null)
						random_access_file.close();
					if (http_url != null)
						http_url.disconnect();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
	}

	/**
	 * 开启多线程下载，新建子线程
	 */
	public void Download() {
		// m_infos stays null until GetDownloaderInfo has filled it.
		if (m_infos != null && m_state != DOWNLOADING) {
			// The state is set before the threads start, so none of them sees a stale PAUSE.
			m_state = DOWNLOADING;
			for (DownloadInfo i : m_infos) {
				System.out.println(i.GetThreadId() + ","
						+ i.GetStartPosition() + "," + i.GetEndPosition() + ","
						+ i.GetCompleteSize() + "," + i.GetUrl());
				new MyThread(i.GetThreadId(), i.GetStartPosition(),
						i.GetEndPosition(), i.GetCompleteSize(), i.GetUrl())
						.start();
			}
		}
	}
}
