/*
 * Feeds parsed JSON messages through getTunnels or getNqaData on a bounded local Flink stream. It
 * then compares every emitted bean, field by field, with expected lists. The results hold one
 * inner list per input message, in input order.
 */
package com.h3c.itoa.nqa.stream

import com.alibaba.fastjson.{JSON, JSONObject}
import org.apache.flink.streaming.api.datastream.DataStreamUtils
import org.apache.flink.streaming.api.scala._
import org.junit.Assert.assertEquals
import org.junit.Test

import scala.collection.JavaConverters._

/**
  * getTunnels and getNqaData on a bounded local stream of parsed messages.
  */
class NqaStreamAnalysisTest {

  private val app = new NqaStreamAnalysis("test")

  /**
   * Generic over the bean type. The strings become JSONObjects before the stream is built.
   * DataStreamUtils.collect runs the job and returns its output, and each emitted ArrayList is
   * turned into a Scala list so the whole result can be compared with one assertEquals.
   */
  private def run[T](parse: DataStream[JSONObject] => DataStream[java.util.ArrayList[T]], messages: String*): List[List[T]] = {
    // Parallelism 1 keeps a single source and operator chain, so results come back in the order
    // the messages were given.
    val env = StreamExecutionEnvironment.createLocalEnvironment(1)
    val out = parse(env.fromElements(messages.map(JSON.parseObject): _*))
    DataStreamUtils.collect(out.javaStream).asScala.map(_.asScala.toList).toList
  }

  @Test
  def getTunnelsReadsBothShapesAndMarksMissingValues(): Unit = {
    // Covers a Tunnel array, a lone Tunnel object and an empty Tunnels object, which yields an
    // empty list. Times floor to the minute in seconds: 1700000123456 ms gives 1700000123 s, minus
    // 23 gives 1700000100; 1700000060 minus 20 gives 1700000040.
    val result = run(app.getTunnels,
      """{"type":"NqaTunnels","assetId":"dev-1","collectTimestamp":1700000123456,"data":{"Tunnels":{"Tunnel":[
        |{"ID":"1","Mode":"gre","IfIndex":"101","Connectivity":1,"IPv4Addr":{"SrcAddr":"192.0.2.1","DstAddr":"192.0.2.2"}},
        |{"ID":"2","Mode":"gre","IfIndex":"102"}]}}}""".stripMargin,
      """{"type":"NqaTunnels","assetId":"dev-2","collectTimestamp":1700000060000,"data":{"Tunnels":{"Tunnel":
        |{"ID":"3","Mode":"ipsec","IfIndex":"103","Connectivity":0,"IPv4Addr":{"SrcAddr":"192.0.2.3"}}}}}""".stripMargin,
      """{"type":"NqaTunnels","assetId":"dev-3","collectTimestamp":1700000060000,"data":{"Tunnels":{}}}""")
    val fields = result.map(_.map(t => List(t.getTime, t.getAssetId, t.getTunnelId, t.getModeId, t.getIfIndex, t.getSrcAddr,
      t.getDstAddr, t.getConnectivity, t.getAvgRtt, t.getLossRatio, t.getNegAvgSd, t.getPosAvgSd)))
    assertEquals(List(
      List(List(1700000100L, "dev-1", "1", "gre", "101", "192.0.2.1", "192.0.2.2", 1, -1, -1, -1, -1),
        List(1700000100L, "dev-1", "2", "gre", "102", "--", "--", -1, -1, -1, -1, -1)),
      List(List(1700000040L, "dev-2", "3", "ipsec", "103", "192.0.2.3", "--", 0, -1, -1, -1, -1)),
      List()), fields)
  }

  @Test
  def getNqaDataPairsEntriesWithTheirJitterResults(): Unit = {
    // In the first message, entry "ab" must take the admin result (12, 0, 2, 3), not the "other"
    // one with 99s. Entry "none" has no result and yields no bean. Output follows entry order, and
    // a missing SrcIP or port becomes "".
    val result = run(app.getNqaData,
      """{"type":"NQA","assetId":"dev-1","collectTimestamp":1700000123456,"data":{"NQA":{
        |"Entries":{"Entry":[
        |{"AdminName":"admin","OperationTag":"ab","SrcIP":"192.0.2.1","DstIP":"192.0.2.2","SrcPort":"5000","DstPort":"6000"},
        |{"AdminName":"admin","OperationTag":"ef","DstIP":"192.0.2.6"},
        |{"AdminName":"admin","OperationTag":"none","SrcIP":"192.0.2.7","DstIP":"192.0.2.8"}]},
        |"JitterResults":{"JitterResult":[
        |{"AdminName":"admin","OperationTag":"ef","AvgRtt":30,"LossRatio":5,"Jitter":{"PosAvgSD":7,"NegAvgSD":6}},
        |{"AdminName":"other","OperationTag":"ab","AvgRtt":99,"LossRatio":99,"Jitter":{"PosAvgSD":99,"NegAvgSD":99}},
        |{"AdminName":"admin","OperationTag":"ab","AvgRtt":12,"LossRatio":0,"Jitter":{"PosAvgSD":3,"NegAvgSD":2}}]}}}}""".stripMargin,
      """{"type":"NQA","assetId":"dev-2","collectTimestamp":1700000060000,"data":{"NQA":{
        |"Entries":{"Entry":{"AdminName":"root","OperationTag":"x","SrcIP":"192.0.2.9","DstIP":"192.0.2.10","DstPort":"7"}},
        |"JitterResults":{"JitterResult":{"AdminName":"other","OperationTag":"y","AvgRtt":4,"LossRatio":1,
        |"Jitter":{"PosAvgSD":9,"NegAvgSD":8}}}}}}""".stripMargin)
    val fields = result.map(_.map(e => List(e.getTime, e.getDeviceAssetId, e.getAdminName, e.getOperationTag, e.getSrcIp,
      e.getDstIp, e.getSrcPort, e.getDstPort, e.getAvgRtt, e.getLossRatio, e.getNegAvgSd, e.getPosAvgSd)))
    assertEquals(List(
      List(List(1700000100L, "dev-1", "admin", "ab", "192.0.2.1", "192.0.2.2", "5000", "6000", 12, 0, 2, 3),
        List(1700000100L, "dev-1", "admin", "ef", "", "192.0.2.6", "", "", 30, 5, 6, 7)),
      List(List(1700000040L, "dev-2", "root", "x", "192.0.2.9", "192.0.2.10", "", "7", 4, 1, 8, 9))), fields)
  }
}
