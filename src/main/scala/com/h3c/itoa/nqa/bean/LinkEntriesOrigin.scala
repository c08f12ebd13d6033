/*
 * Serializable bean for one NQA test entry of one device in one minute: the constructor fixes the
 * time and the entry's keys, while the setters fill addresses, ports and jitter metrics later.
 */
package com.h3c.itoa.nqa.bean

import scala.beans.BeanProperty

/**
  * 一条 NQA 测试项(Entry)在某一分钟的抖动结果
  */
class LinkEntriesOrigin(@BeanProperty val time: Long, @BeanProperty val deviceAssetId: String,
                        @BeanProperty val adminName: String, @BeanProperty val operationTag: String) extends Serializable {
  @BeanProperty var srcIp: String = _
  @BeanProperty var dstIp: String = _
  @BeanProperty var srcPort: String = _
  @BeanProperty var dstPort: String = _
  /**
   * Integer rather than Int, so each metric stays null until a setter gives it a value.
   */
  @BeanProperty var avgRtt: Integer = _
  @BeanProperty var lossRatio: Integer = _
  @BeanProperty var negAvgSd: Integer = _
  @BeanProperty var posAvgSd: Integer = _
}
