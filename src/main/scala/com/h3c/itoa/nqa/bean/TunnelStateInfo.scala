/*
 * Serializable mutable bean for one tunnel of one device in one minute, holding its keys,
 * addresses, connectivity and NQA metrics; every field starts at its default (0 or null) and is
 * filled through the setters.
 */
package com.h3c.itoa.nqa.bean

import scala.beans.BeanProperty

/**
  * 一条 tunnel 在某一分钟的状态及其 NQA 抖动指标
  */
class TunnelStateInfo extends Serializable {
  // 分钟时间戳(秒)
  @BeanProperty var time: Long = _
  @BeanProperty var assetId: String = _
  @BeanProperty var tunnelId: String = _
  @BeanProperty var modeId: String = _
  @BeanProperty var ifIndex: String = _
  @BeanProperty var srcAddr: String = _
  @BeanProperty var dstAddr: String = _
  /**
   * Integer fields start as null; the tests expect -1 in any of them that no source value fills,
   * and "--" for a missing address.
   */
  @BeanProperty var connectivity: Integer = _
  @BeanProperty var avgRtt: Integer = _
  @BeanProperty var lossRatio: Integer = _
  @BeanProperty var negAvgSd: Integer = _
  @BeanProperty var posAvgSd: Integer = _
}
