/*
 * Defines a decoder contract: read 16-bit samples into a short array, seek to a time in seconds,
 * skip samples, query channel count, sample rate, position and duration, and close when done.
 */
package com.caldevio.kada.playback;

public interface IMediaDecoder {

	public abstract void close();

	/**
	 * 最多读取numSamplesPerChannel个单位的数据，不足则返回实际大小
	 * @param numSamplesPerChannel short为单位，故长度为两字节。注意：实际读取的数据大小为numSamplesPerChannel*numChannels
	 */
	public abstract int readSamples(short[] buffer, int offset,
			int numSamplesPerChannel);

	/**
	 * Seek到指定时间点
	 * @param time 时间点，单位秒
	 * @return 实际Seek到的时间点，单位秒
	 */
	public abstract int seek(float time);
	
	/**
	 *  跳过一定数量的样本
	 */
	public abstract int skipSamples(int numSamplesPerChannel);

	public abstract int getNumChannels();

	public abstract int getRate();

	public abstract float getPosition();

	public abstract float getDuration();

}
