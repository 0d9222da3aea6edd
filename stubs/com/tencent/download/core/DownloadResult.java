// Stand-in for Tencent's downloader library (com.tencent.download): the outcome of one download.
package com.tencent.download.core;

public class DownloadResult {
	public static class Status {
		private volatile int code = -1;
		private volatile boolean success;
		private String reason;

		public void markSuccess() {
			success = true;
			code = 0;
		}

		public void setCode(int code) {
			success = false;
			this.code = code;
		}

		/** An exception ended the attempt: code 5. */
		public void setError(Throwable t) {
			setCode(5);
			reason = String.valueOf(t);
		}

		public boolean isSuccess() {
			return success;
		}

		public int getCode() {
			return code;
		}

		public String getReason() {
			return reason;
		}
	}

	public static class Process {
		public long startTime;
		public long endTime;
		public long duration;
	}

	public static class Content {
		/** bytes received by the last attempt, of size announced; realSize is the file's length. */
		public long length;
		public long size;
		public long realSize;
		public String contentType;
		public String clientIp;
	}

	private String path;
	private String message;
	private DownloadReport report;
	private final Status status = new Status();
	private final Process process = new Process();
	private final Content content = new Content();

	public DownloadResult(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Status getStatus() {
		return status;
	}

	public Process getProcess() {
		return process;
	}

	public Content getContent() {
		return content;
	}

	public void setErrorCode(int code) {
		status.setCode(code);
	}

	public int getErrorCode() {
		return status.getCode();
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public void setReport(DownloadReport report) {
		this.report = report;
	}

	public DownloadReport getReport() {
		return report;
	}
}
