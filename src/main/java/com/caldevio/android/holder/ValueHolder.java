package com.caldevio.android.holder;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * 值容器类, 最多保存一个值.
 *
 * @param <T> 值的类型
 */
public final class ValueHolder<T> {
	
	/**
	 * A capacity of one is what limits the holder to a single value; offer on a full queue returns
	 * false instead of blocking.
	 */
	private ArrayBlockingQueue<T> queue;
	
	/**
	 * 创建一个空状态的容器.
	 * 
	 */
	public ValueHolder() {
		queue = new ArrayBlockingQueue<T>(1);
	}

	/**
	 * 创建一个有初值的容器.
	 * 
	 * @param value 初值
	 */
	public ValueHolder(T value) {
		queue = new ArrayBlockingQueue<T>(1);
		// ArrayBlockingQueue refuses null elements, so a null initial value leaves the holder
		// empty.
		if (value != null) {
			queue.offer(value);
		}
	}

	/**
	 * 替换容器的值.
	 * 
	 * @param value 新值
	 */
	public void replace(T value) {
		// Clearing first lets the following offer succeed on the one-slot queue.
		if (!queue.isEmpty()) queue.clear();
		if (value != null) {
			queue.offer(value);
		}
	}
	
	/**
	 * 获取容器的值, 但是不会改变容器的状态.
	 * 
	 * @return <T> T 如果容器已满, 返回对象, 如果未满, 返回null.
	 */
	public T peek() {
		return queue.peek();
	}

	/**
	 * 获取容器的值, 并且重置容器的状态为空.
	 * 
	 * @return <T> T 如果容器已满, 返回对象, 如果未满, 返回null.
	 */
	public T take() {
		return queue.poll();
	}
	
	/**
	 * 清除容器中的对象
	 */
	public void clear(){
		queue.clear();
	}
	
}
