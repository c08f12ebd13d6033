package com.h3c.itoa.nqa.stream

import java.io.FileInputStream
import java.sql.Timestamp
import java.util.{Properties, UUID}

import org.apache.kafka.clients.consumer.KafkaConsumer
import org.apache.kafka.clients.producer.{KafkaProducer, ProducerRecord}
import org.apache.kafka.common.serialization.{StringDeserializer, StringSerializer}
import org.junit.Assert.assertEquals
import org.junit.Test

import scala.collection.JavaConverters._

/**
  * The whole job, started by main on conf/nqa.properties, between the local broker's topics (kafka/broker.sh start).
  */
class NqaStreamAnalysisEndToEndTest {

  @Test
  def joinsNqaOntoTunnelsBetweenKafkaTopics(): Unit = {
    val conf = new Properties()
    conf.load(new FileInputStream("conf/nqa.properties"))
    val servers = conf.getProperty("kafka.bootstrap.servers")
    val input = conf.getProperty("kafka.topics.input.nqa").split(",")(0)
    val job = new Thread(new Runnable {
      override def run(): Unit = NqaStreamAnalysis.main(Array("conf/nqa.properties"))
    })
    job.setDaemon(true)
    job.start()

    val asset = "e2e-" + UUID.randomUUID()
    val millis = System.currentTimeMillis()
    val minute = new Timestamp((millis / 1000 - millis / 1000 % 60) * 1000).toString
    val batch = List(
      s"""{"type":"NqaTunnels","assetId":"$asset","collectTimestamp":$millis,"data":{"Tunnels":{"Tunnel":[
         |{"ID":"1","Mode":"gre","IfIndex":"101","Connectivity":1,"IPv4Addr":{"SrcAddr":"A","DstAddr":"B"}},
         |{"ID":"2","Mode":"gre","IfIndex":"102","IPv4Addr":{"SrcAddr":"C","DstAddr":"D"}}]}}}""".stripMargin,
      s"""{"type":"NQA","assetId":"$asset","collectTimestamp":$millis,"data":{"NQA":{
         |"Entries":{"Entry":[{"AdminName":"admin","OperationTag":"ab","SrcIP":"A","DstIP":"B"},
         |{"AdminName":"admin","OperationTag":"ef","SrcIP":"E","DstIP":"F","SrcPort":"5000","DstPort":"6000"}]},
         |"JitterResults":{"JitterResult":[
         |{"AdminName":"admin","OperationTag":"ab","AvgRtt":12,"LossRatio":1,"Jitter":{"PosAvgSD":3,"NegAvgSD":2}},
         |{"AdminName":"admin","OperationTag":"ef","AvgRtt":30,"LossRatio":5,"Jitter":{"PosAvgSD":7,"NegAvgSD":6}}]}}}}""".stripMargin,
      s"""{"type":"Other","assetId":"$asset","collectTimestamp":$millis,"data":{}}""",
      // Messages that give empty lists: a device with no tunnels, and an entry with no jitter result.
      s"""{"type":"NqaTunnels","assetId":"$asset","collectTimestamp":$millis,"data":{"Tunnels":{}}}""",
      s"""{"type":"NQA","assetId":"$asset","collectTimestamp":$millis,"data":{"NQA":{
         |"Entries":{"Entry":[{"AdminName":"admin","OperationTag":"gh","SrcIP":"G","DstIP":"H"}]},
         |"JitterResults":{"JitterResult":[]}}}}""".stripMargin)

    val props = new Properties()
    props.setProperty("bootstrap.servers", servers)
    props.setProperty("group.id", asset)
    props.setProperty("auto.offset.reset", "earliest")
    val producer = new KafkaProducer[String, String](props, new StringSerializer, new StringSerializer)
    val consumer = new KafkaConsumer[String, String](props, new StringDeserializer, new StringDeserializer)
    val tunnelTopic = "tunnel_data_info_5m_7d"
    val linkTopic = "link_availability_jitter_result_origin_2d"
    consumer.subscribe(List(tunnelTopic, linkTopic).asJava)

    // The job reads from the newest offsets once it runs, so the batch is sent again every few seconds,
    // never in the last ten seconds of a minute, so that one processing-time window holds all of it.
    var lines = Map(tunnelTopic -> Set[String](), linkTopic -> Set[String]())
    def read(millis: Long): Unit = for (r <- consumer.poll(millis).asScala if r.value.contains("|" + asset + "|")) {
      lines += r.topic -> (lines(r.topic) + r.value)
    }
    var lastSent = 0L
    val deadline = System.currentTimeMillis() + 180000
    while ((lines(tunnelTopic).size < 2 || lines(linkTopic).isEmpty) && System.currentTimeMillis() < deadline) {
      val now = System.currentTimeMillis()
      if (now - lastSent > 5000 && now % 60000 < 50000) {
        batch.foreach(m => producer.send(new ProducerRecord[String, String](input, m)))
        producer.flush()
        lastSent = now
      }
      read(1000)
    }
    // Lines of the same window that come a little later, such as a link line that should not be there.
    read(3000)
    producer.close()
    consumer.close()

    assertEquals(Set(s"$minute|1|gre|101|B|A|$asset|12|1|2|3|1||nqa", s"$minute|2|gre|102|D|C|$asset|-1|-1|-1|-1|-1||nqa"),
      lines(tunnelTopic))
    assertEquals(Set(s"$minute|F|E|admin|ef|$asset|5|6|7|30"), lines(linkTopic))
  }
}
