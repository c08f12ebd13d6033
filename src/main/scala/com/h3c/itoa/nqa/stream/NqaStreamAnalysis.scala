/*
 * Runs a Flink job that reads tunnel-state and NQA probe messages from Kafka, turns each message
 * into a list of records stamped with the minute it was collected, and writes two pipe-separated
 * string streams back to Kafka. getTunnels and getNqaData parse the JSON into TunnelStateInfo and
 * LinkEntriesOrigin lists, and run wires them into two 60-second processing-time coGroups. The
 * first keeps, per asset, only the NQA entries whose source/destination pair matches no tunnel and
 * sends them as link lines. The second matches single tunnels to single NQA entries by
 * destination|source address and copies the NQA latency and loss figures onto the tunnel before
 * sending tunnel lines. run needs a properties-file path as its first argument, and the job is
 * only submitted by env.execute at its end.
 */
package com.h3c.itoa.nqa.stream

import java.lang.Iterable
import java.sql.Timestamp
import java.util.{ArrayList, Properties}

import com.alibaba.fastjson.{JSON, JSONArray, JSONObject}
import com.h3c.itoa.nqa.bean.{LinkEntriesOrigin, TunnelStateInfo}
import com.h3c.itoa.nqa.sources.PGConfigSource
import org.apache.flink.api.common.functions._
import org.apache.flink.api.common.restartstrategy.RestartStrategies
import org.apache.flink.api.common.serialization.SimpleStringSchema
import org.apache.flink.api.java.utils.ParameterTool
import org.apache.flink.streaming.api.TimeCharacteristic
import org.apache.flink.streaming.api.scala._
import org.apache.flink.streaming.api.windowing.assigners.TumblingProcessingTimeWindows
import org.apache.flink.streaming.api.windowing.time.Time
import org.apache.flink.streaming.connectors.kafka.{FlinkKafkaConsumer010, FlinkKafkaConsumerBase, FlinkKafkaProducer010}
import org.apache.flink.util.Collector
import org.slf4j.LoggerFactory

import scala.collection.JavaConverters._
import scala.util.control.Breaks.{break, breakable}

/**
  * NQA tunnel链路可用性计算和tunnel抖动数据信息写入kafka
  */
class NqaStreamAnalysis(appName: String) extends Serializable {

  /**
   * Logger named after the companion object's runtime class, NqaStreamAnalysis$, not after this
   * class.
   */
  var log = LoggerFactory.getLogger(NqaStreamAnalysis.getClass)

  def run(args: Array[String]) {
    // args(0) must be a properties-file path; every setting below, including the Kafka and
    // parallelism keys, is read from it.
    val params = ParameterTool.fromPropertiesFile(args(0))
    // 日志中隐藏密码类配置
    val loggedConfig = params.toMap.asScala.map { case (k, v) => k -> (if (k.toLowerCase.contains("password")) "******" else v) }
    log.info("APPLICATION CONFIG:" + loggedConfig.toString)
    //env
    val env = StreamExecutionEnvironment.getExecutionEnvironment
    // Checkpoints every 3600000 ms, that is, once an hour.
    env.enableCheckpointing(3600000)
    // Processing time drives both 60-second windows, so collectTimestamp only fills the minute
    // field written in the output lines.
    env.setStreamTimeCharacteristic(TimeCharacteristic.ProcessingTime)
    // flink.parallelism must be present and numeric, or the job fails here before the graph is
    // built.
    env.setParallelism(params.get("flink.parallelism").toInt)
    val executionConfig = env.getConfig
    executionConfig.disableSysoutLogging()
    executionConfig.setGlobalJobParameters(params)
    // Allows up to 20 restart attempts, 10000 ms apart, before the job fails for good.
    executionConfig.setRestartStrategy(RestartStrategies.fixedDelayRestart(20, 10000))

    //influxdb
    val influxUrl = params.get("influx.url")
    val influxUserName = params.get("influx.username")
    val influxPwd = params.get("influx.password")
    val influxNqaLinkRetentionPolicy = params.get("influx.retention.policy.nqa")
    val influxTunnelRetentionPolicy = params.get("influx.retention.policy.tunnel")

    //postgreSql
    val dfPgUrl = params.get("datasource.postgre.df.url")
    val dfPgUser = params.get("datasource.postgre.df.username")
    val dfPgPwd = params.get("datasource.postgre.df.password")

    val pgConfigData = new PGConfigSource(dfPgUrl, dfPgUser, dfPgPwd)

    //kafka connect
    val groupIdKey = "kafka.group.id"
    val bootstrapServersKey = "kafka.bootstrap.servers"
    // nqa (tunnel) data (time assetId data)
    val topic: String = params.get("kafka.topics.input.nqa")
    // kafka.topics.input.nqa is a comma-separated list and the pieces are not trimmed, so a space
    // after a comma becomes part of a topic name. Tunnel and NQA messages may come from any of
    // these topics because they are told apart only by their type field.
    val topicList = new java.util.ArrayList[String](2)
    for (t <- topic.split(",")) {
      topicList.add(t)
    }
    val kafkaConsumerProps = new Properties()
    kafkaConsumerProps.setProperty("group.id", params.get(groupIdKey))
    kafkaConsumerProps.setProperty("bootstrap.servers", params.get(bootstrapServersKey))
    // With no checkpoint to restore, reading starts at the newest offsets, so messages published
    // while the job was down are skipped. A restore resumes from the offsets stored in the
    // checkpoint.
    val kafkaConsumer: FlinkKafkaConsumerBase[String] = new FlinkKafkaConsumer010[String](topicList, new SimpleStringSchema(), kafkaConsumerProps).setStartFromLatest()
    // Each Kafka record must be one JSON object; the single parsed stream is then split by the
    // type field.
    val kafkaData: DataStream[JSONObject] = env.addSource(kafkaConsumer).map(JSON.parseObject(_))
    // Type NqaTunnels carries tunnel state and type NQA carries probe entries with jitter results;
    // any other type passes neither filter and is dropped.
    val tunnelStateDataStream: DataStream[JSONObject] = kafkaData.filter(data => {
      data.getString("type").equals("NqaTunnels")
    })
    val jitterResultDataStream: DataStream[JSONObject] = kafkaData.filter(data => {
      data.getString("type").equals("NQA")
    })

    // stream tunnel 数据解析
    val tunnelStateInfoList: DataStream[ArrayList[TunnelStateInfo]] = getTunnels(tunnelStateDataStream)

    //获取Nqa抖动值(单个数据)
    val nqaData: DataStream[ArrayList[LinkEntriesOrigin]] = getNqaData(jitterResultDataStream)

    //tunnel 数据镜像
    val tunnelDetail: KeyedStream[TunnelStateInfo, (String, String)] = tunnelStateInfoList.flatMap((t: ArrayList[TunnelStateInfo]) => {
      for (i <- 0 until t.size()) yield t.get(i)
    }).keyBy(in => (in.getSrcAddr, in.getDstAddr))

    //nqa数据镜像
    val nqaDataDetail: DataStream[LinkEntriesOrigin] = nqaData.flatMap((t: ArrayList[LinkEntriesOrigin]) => {
      for (i <- 0 until t.size()) yield t.get(i)
    })

    // Pairs each NQA message list with the tunnel list of the same asset, using the asset id of
    // the first element on each side. The 60-second windows run on processing time, so messages
    // meet only when they arrive in the same wall-clock minute, whatever their collectTimestamp
    // says. Empty lists have no first element and are left out.
    val linkEntriesOrigin = nqaData.filter(!_.isEmpty).coGroup(tunnelStateInfoList.filter(!_.isEmpty)).where(_.get(0).getDeviceAssetId())
      .equalTo(_.get(0).getAssetId())
      .window(TumblingProcessingTimeWindows.of(Time.seconds(60)))
      .apply(new CoGroupFunction[ArrayList[LinkEntriesOrigin], ArrayList[TunnelStateInfo], ArrayList[LinkEntriesOrigin]] {
        // Runs once per asset id per window. Each NQA list is added to returnList whole, and then
        // any entry whose SrcIp and DstIp equal some tunnel's SrcAddr and DstAddr is removed.
        // Example: entries a->b and a->c with one tunnel a->b leave [a->c]. An entry without SrcIP
        // carries an empty string and a tunnel without addresses carries --, so such pairs never
        // match.
        override def coGroup(nqaLists: Iterable[ArrayList[LinkEntriesOrigin]], tunnelLists: Iterable[ArrayList[TunnelStateInfo]], collector: Collector[ArrayList[LinkEntriesOrigin]]): Unit = {
          // An asset that sent only tunnel lists in this window produces nothing.
          if (nqaLists.asScala.size > 0) {
            val returnList: ArrayList[LinkEntriesOrigin] = new ArrayList[LinkEntriesOrigin]
            val nqaIterator = nqaLists.iterator()
            while (nqaIterator.hasNext) {
              val nqaData = nqaIterator.next()
              returnList.addAll(nqaData)

              val tunnelIterator = tunnelLists.iterator()
              while (tunnelIterator.hasNext) {
                val tunnelData = tunnelIterator.next()
                for (j <- 0 until (nqaData.size())) {
                  val nqaInfo = nqaData.get(j)
                  val srcIp = nqaInfo.getSrcIp
                  val dstIp = nqaInfo.getDstIp
                  if (tunnelData.size != 0) {
                    for (i <- 0 until (tunnelData.size())) {
                      val tunnelInfo = tunnelData.get(i)
                      val srcAddr = tunnelInfo.getSrcAddr
                      val dstAddr = tunnelInfo.getDstAddr
                      if (srcIp.equals(srcAddr) && dstIp.equals(dstAddr)) {
                        // remove(Object) drops the first element equal to nqaInfo under
                        // LinkEntriesOrigin.equals, so each match removes at most one element.
                        returnList.remove(nqaInfo)
                      }
                    }
                  }
                }
              }
            }
            // The list can be empty when every entry matched a tunnel; the flatMap below then
            // writes no line for it.
            collector.collect(returnList)
          }
        }
      })

    // getTime holds seconds floored to the minute, so multiplying by 1000 gives the milliseconds
    // Timestamp expects. Timestamp.toString renders that value in the JVM's default time zone.
    val linkEntriesInfo = linkEntriesOrigin.flatMap(new FlatMapFunction[ArrayList[LinkEntriesOrigin], String] {
      override def flatMap(t: ArrayList[LinkEntriesOrigin], collector: Collector[String]): Unit = {
        (0 until t.size()).foreach(i => {
          val leo = t.get(i)
          // Each link line has ten pipe-separated fields: minute timestamp, DstIp, SrcIp,
          // AdminName, OperationTag, DeviceAssetId, LossRatio, NegAvgSd, PosAvgSd and AvgRtt.
          // Consumers depend on this order.
          val outString = new StringBuilder().append(new Timestamp(leo.getTime * 1000).toString).append("|")
            .append(null2Empty(leo.getDstIp)).append("|").append(null2Empty(leo.getSrcIp)).append("|")
            .append(null2Empty(leo.getAdminName)).append("|")
            .append(null2Empty(leo.getOperationTag)).append("|")
            .append(null2Empty(leo.getDeviceAssetId)).append("|")
            .append(null2Empty(leo.getLossRatio)).append("|")
            .append(null2Empty(leo.getNegAvgSd)).append("|")
            .append(null2Empty(leo.getPosAvgSd)).append("|")
            .append(null2Empty(leo.getAvgRtt))
          collector.collect(outString.toString())
        })
      }
    })

    //将link入kafka
        val kafkaProducerPro = new Properties()
        // getRequired throws if kafka.bootstrap.servers is missing, while the consumer above read
        // the same key with get.
        kafkaProducerPro.setProperty("bootstrap.servers", params.getRequired("kafka.bootstrap.servers"))
        // The output topic name is fixed in code, not taken from the properties.
        linkEntriesInfo.addSink(new FlinkKafkaProducer010[String]("link_availability_jitter_result_origin_2d", new SimpleStringSchema(), kafkaProducerPro))

    //数据整合
    val tunnelNqaData: DataStream[TunnelStateInfo] = tunnelDetail.coGroup(nqaDataDetail).where(t => "" + t.getDstAddr + "|" + t.getSrcAddr).equalTo(t => "" + t.getDstIp + "|" + t.getSrcIp)
      .window(TumblingProcessingTimeWindows.of(Time.seconds(60)))
      .apply(new CoGroupFunction[TunnelStateInfo, LinkEntriesOrigin, TunnelStateInfo] {
        // Groups single tunnels and single NQA entries by the string dst|src within each 60-second
        // window, whatever their asset id. When both sides are present, only the first tunnel and
        // the first entry are used: the entry's LossRatio, NegAvgSd, AvgRtt and PosAvgSd overwrite
        // the -1 placeholders on that tunnel object. A tunnel with no entry is emitted with its -1
        // values, entries with no tunnel emit nothing, and further tunnels in the same group are
        // not emitted.
        override def coGroup(tunnels: java.lang.Iterable[TunnelStateInfo], nqaEntries: java.lang.Iterable[LinkEntriesOrigin], collector: Collector[TunnelStateInfo]): Unit = {
          if (tunnels.asScala.size > 0 && nqaEntries.asScala.size > 0) {
            val tunnelIterator: java.util.Iterator[TunnelStateInfo] = tunnels.iterator()
            val nqaIterator: java.util.Iterator[LinkEntriesOrigin] = nqaEntries.iterator()
            val tunnelStateInfo = tunnelIterator.next()
            val nqaEntry = nqaIterator.next()
            tunnelStateInfo.setLossRatio(nqaEntry.getLossRatio())
            tunnelStateInfo.setNegAvgSd(nqaEntry.getNegAvgSd())
            tunnelStateInfo.setAvgRtt(nqaEntry.getAvgRtt())
            tunnelStateInfo.setPosAvgSd(nqaEntry.getPosAvgSd())
            collector.collect(tunnelStateInfo)
          } else if (tunnels.asScala.size > 0) {
            val tunnelIterator: java.util.Iterator[TunnelStateInfo] = tunnels.iterator()
            val tunnelStateInfo = tunnelIterator.next()
            collector.collect(tunnelStateInfo)
          }
        }
      })
    // Fourteen pipe-separated fields: minute timestamp, TunnelId, ModeId, IfIndex, DstAddr,
    // SrcAddr, AssetId, AvgRtt, LossRatio, NegAvgSd, PosAvgSd, Connectivity, an always-empty field
    // and the literal nqa. Here AvgRtt comes before the loss and jitter fields, while in the link
    // lines it comes last.
    val tunnelNqaDataList: DataStream[String] = tunnelNqaData.map(new MapFunction[TunnelStateInfo, String] {
      override def map(t: TunnelStateInfo): String = {
        new StringBuilder().append(new Timestamp(t.getTime * 1000).toString).append("|")
          .append(null2Empty(t.getTunnelId)).append("|").append(null2Empty(t.getModeId)).append("|")
          .append(null2Empty(t.getIfIndex)).append("|").append(null2Empty(t.getDstAddr)).append("|")
          .append(null2Empty(t.getSrcAddr)).append("|").append(null2Empty(t.getAssetId)).append("|")
          .append(null2Empty(t.getAvgRtt)).append("|").append(null2Empty(t.getLossRatio)).append("|")
          .append(null2Empty(t.getNegAvgSd)).append("|").append(null2Empty(t.getPosAvgSd)).append("|")
          .append(null2Empty(t.getConnectivity)).append("|").append("").append("|").append("nqa")
          .toString()
      }
    })
    // tunnel 数据入kafka
     val kafkaProducerProp = new Properties()
     kafkaProducerProp.setProperty("bootstrap.servers", params.getRequired("kafka.bootstrap.servers"))
     // The topic name is fixed in code.
     tunnelNqaDataList.addSink(new FlinkKafkaProducer010[String]("tunnel_data_info_5m_7d", new SimpleStringSchema(), kafkaProducerProp))

     // Nothing reads or writes Kafka until this call submits the graph built above.
     env.execute("NaqStreamAnalysis")
  }

  /**
   * Writes null fields as empty strings, so the pipe-separated lines keep their field count
   * instead of showing the text null. Other values use toString, so a boxed -1 placeholder appears
   * as -1.
   */
  def null2Empty(param: AnyRef): String = {
    if (param == null) return ""
    param.toString
  }

  /**
    * 解析nqa tunnel数据
    */
  def getTunnels(value: DataStream[JSONObject]): DataStream[(ArrayList[TunnelStateInfo])] = {
    // Turns one NqaTunnels message into one TunnelStateInfo per tunnel, all sharing the message's
    // assetId and minute. collectTimestamp is in milliseconds; for example, 1700000123456 becomes
    // 1700000123 s, and subtracting 1700000123 % 60 = 23 gives the minute 1700000100.
    val tunnelStream = value.map(info => {
      var tunnelStateInfoList = new ArrayList[TunnelStateInfo]
      val collectTimestamp = info.getLong("collectTimestamp") / 1000
      val time: Long = collectTimestamp - collectTimestamp % 60
      val assetId = info.getString("assetId")
      val jsonData = info.getJSONObject("data")
      val jsonTunnels = jsonData.getJSONObject("Tunnels")
      // Tunnel is either a single object or an array of objects. Any other value gives an empty
      // list, which the first coGroup filters out and the flatMap turns into no tunnels.
      jsonTunnels.get("Tunnel") match {
        case jsonTunnel: JSONObject => {
          var tunnelStateInfo = new TunnelStateInfo
          val tunnelId = jsonTunnel.getString("ID")
          val modeId = jsonTunnel.getString("Mode")
          val ifIndex = jsonTunnel.getString("IfIndex")
          // A missing Connectivity is stored as -1, and missing IPv4Addr, DstAddr or SrcAddr
          // values are stored as --.
          if (jsonTunnel.containsKey("Connectivity")) {
            val connectivity = jsonTunnel.getInteger("Connectivity")
            tunnelStateInfo.setConnectivity(connectivity)
          } else {
            tunnelStateInfo.setConnectivity(-1)
          }
          if (jsonTunnel.containsKey("IPv4Addr")) {
            val jsonIp = jsonTunnel.getJSONObject("IPv4Addr")
            if (jsonIp.containsKey("DstAddr")) {
              val DstAddr: String = jsonIp.getString("DstAddr")
              tunnelStateInfo.setDstAddr(DstAddr)
            } else {
              val DstAddr: String = "--"
              tunnelStateInfo.setDstAddr(DstAddr)
            }
            if (jsonIp.containsKey("SrcAddr")) {
              val SrcAddr: String = jsonIp.getString("SrcAddr")
              tunnelStateInfo.setSrcAddr(SrcAddr)
            } else {
              val SrcAddr: String = "--"
              tunnelStateInfo.setSrcAddr(SrcAddr)
            }
          } else {
            tunnelStateInfo.setDstAddr("--")
            tunnelStateInfo.setSrcAddr("--")
          }
          tunnelStateInfo.setTunnelId(tunnelId)
          tunnelStateInfo.setModeId(modeId)
          tunnelStateInfo.setIfIndex(ifIndex)
          tunnelStateInfo.setAssetId(assetId)
          tunnelStateInfo.setTime(time)
          // AvgRtt, LossRatio and both jitter fields start at -1; the second coGroup replaces them
          // when an NQA entry with the same address pair arrives in the same window.
          tunnelStateInfo.setAvgRtt(-1)
          tunnelStateInfo.setLossRatio(-1)
          tunnelStateInfo.setNegAvgSd(-1)
          tunnelStateInfo.setPosAvgSd(-1)

          tunnelStateInfoList.add(tunnelStateInfo)
        }
        // Applies the same per-tunnel rules as the single-object branch; a change to one branch
        // has to be copied to the other, or the two message shapes will give different records.
        case jsonTunnel: JSONArray => {
          for (i <- 0 until (jsonTunnel.size())) {
            var tunnelStateInfo = new TunnelStateInfo
            val jsonTunnel1 = jsonTunnel.getJSONObject(i)
            val tunnelId = jsonTunnel1.getString("ID")
            val modeId = jsonTunnel1.getString("Mode")
            val ifIndex = jsonTunnel1.getString("IfIndex")
            if (jsonTunnel1.containsKey("Connectivity")) {
              val connectivity = jsonTunnel1.getInteger("Connectivity")
              tunnelStateInfo.setConnectivity(connectivity)
            } else {
              tunnelStateInfo.setConnectivity(-1)
            }
            if (jsonTunnel1.containsKey("IPv4Addr")) {
              val jsonIp = jsonTunnel1.getJSONObject("IPv4Addr")
              if (jsonIp.containsKey("DstAddr")) {
                val DstAddr: String = jsonIp.getString("DstAddr")
                tunnelStateInfo.setDstAddr(DstAddr)
              } else {
                val DstAddr: String = "--"
                tunnelStateInfo.setDstAddr(DstAddr)
              }
              if (jsonIp.containsKey("SrcAddr")) {
                val SrcAddr: String = jsonIp.getString("SrcAddr")
                tunnelStateInfo.setSrcAddr(SrcAddr)
              } else {
                val SrcAddr: String = "--"
                tunnelStateInfo.setSrcAddr(SrcAddr)
              }
            } else {
              tunnelStateInfo.setDstAddr("--")
              tunnelStateInfo.setSrcAddr("--")
            }
            tunnelStateInfo.setTunnelId(tunnelId)
            tunnelStateInfo.setModeId(modeId)
            tunnelStateInfo.setIfIndex(ifIndex)
            tunnelStateInfo.setAssetId(assetId)
            tunnelStateInfo.setTime(time)
            tunnelStateInfo.setAvgRtt(-1)
            tunnelStateInfo.setLossRatio(-1)
            tunnelStateInfo.setNegAvgSd(-1)
            tunnelStateInfo.setPosAvgSd(-1)

            tunnelStateInfoList.add(tunnelStateInfo)
          }
        }
        case _ =>
      }
      tunnelStateInfoList
    })
    tunnelStream
  }

  /**
    * 解析nqa抖动数据
    */
  def getNqaData(value: DataStream[JSONObject]): DataStream[ArrayList[LinkEntriesOrigin]] = {
    // Turns one NQA message into LinkEntriesOrigin records that carry the message's assetId and
    // the same minute-aligned time as getTunnels. Entries sit under data.NQA.Entries.Entry, and
    // their measurements sit under data.NQA.JitterResults.JitterResult.
    val nqaDataStream = value.map(in => {
      val returnList = new ArrayList[LinkEntriesOrigin]
      val collectTimestamp: Long = in.getLong("collectTimestamp") / 1000
      val time = collectTimestamp - collectTimestamp % 60
      val assetID = in.getString("assetId")
      val jsonData = in.getJSONObject("data")
      val jsonNqas = jsonData.getJSONObject("NQA")
      val jsonJitterResults = jsonNqas.getJSONObject("JitterResults")
      val jsonEntries = jsonNqas.getJSONObject("Entries")
      // An array of entries is read against an array of jitter results, and a single entry object
      // against a single jitter result object; any other Entry value gives an empty list.
      jsonEntries.get("Entry") match {
        case jsonEntry: JSONArray => {
          val jsonJitterResult = jsonJitterResults.getJSONArray("JitterResult")
          for (index <- 0 until (jsonEntry.size())) {
            val jsonEntryArry = jsonEntry.getJSONObject(index)
            val dstIp = jsonEntryArry.getString("DstIP")
            val AdminName = jsonEntryArry.getString("AdminName")
            val OperationTag = jsonEntryArry.getString("OperationTag")

            // breakable wraps only the inner loop, so break() ends the search for this entry at
            // the first jitter result with equal AdminName and OperationTag, and the outer loop
            // goes on to the next entry. An entry with no matching result adds no record.
            breakable(
              for (idx <- 0 until (jsonJitterResult.size())) {
                val jsonJitterArry = jsonJitterResult.getJSONObject(idx)
                val AdminNameJitter = jsonJitterArry.getString("AdminName")
                val OperationTagJitter = jsonJitterArry.getString("OperationTag")
                if (AdminNameJitter.equals(AdminName) && OperationTagJitter.equals(OperationTag)) {
                  val AvgRtt = jsonJitterArry.getInteger("AvgRtt")
                  val LossRatio = jsonJitterArry.getInteger("LossRatio")
                  val PosAvgSD = jsonJitterArry.getJSONObject("Jitter").getInteger("PosAvgSD")
                  val NegAvgSD = jsonJitterArry.getJSONObject("Jitter").getInteger("NegAvgSD")
                  val tc = new LinkEntriesOrigin(time, assetID, AdminName, OperationTag)
                  // A missing SrcPort, SrcIP or DstPort becomes an empty string, while DstIP is
                  // copied as found.
                  if (jsonEntryArry.containsKey("SrcPort")) {
                    val srcPort = jsonEntryArry.getString("SrcPort")
                    tc.setSrcPort(srcPort)
                  } else {
                    val srcPort = ""
                    tc.setSrcPort(srcPort)
                  }
                  if (jsonEntryArry.containsKey("SrcIP")) {
                    val srcIp = jsonEntryArry.getString("SrcIP")
                    tc.setSrcIp(srcIp)
                  } else {
                    val srcIp = ""
                    tc.setSrcIp(srcIp)
                  }
                  if (jsonEntryArry.containsKey("DstPort")) {
                    val dstPort = jsonEntryArry.getString("DstPort")
                    tc.setDstPort(dstPort)
                  } else {
                    val dstPort = ""
                    tc.setDstPort(dstPort)
                  }
                  tc.setAvgRtt(AvgRtt)
                  tc.setLossRatio(LossRatio)
                  tc.setPosAvgSd(PosAvgSD)
                  tc.setNegAvgSd(NegAvgSD)
                  tc.setDstIp(dstIp)
                  returnList.add(tc)
                  break()
                }
              })
          }
        }
        case jsonEntry: JSONObject => {
          // With a single entry, the lone jitter result is used without comparing AdminName or
          // OperationTag.
          val jsonJitterResult = jsonJitterResults.getJSONObject("JitterResult")
          val AdminName = jsonEntry.getString("AdminName")
          val OperationTag = jsonEntry.getString("OperationTag")
          val AvgRtt = jsonJitterResult.getInteger("AvgRtt")
          val LossRatio = jsonJitterResult.getInteger("LossRatio")
          val PosAvgSD = jsonJitterResult.getJSONObject("Jitter").getInteger("PosAvgSD")
          val NegAvgSD = jsonJitterResult.getJSONObject("Jitter").getInteger("NegAvgSD")
          val tc = new LinkEntriesOrigin(time, assetID, AdminName, OperationTag)
          val dstIp = jsonEntry.getString("DstIP")
          if (jsonEntry.containsKey("SrcIP")) {
            val srcIp = jsonEntry.getString("SrcIP")
            tc.setSrcIp(srcIp)
          } else {
            val srcIp = ""
            tc.setSrcIp(srcIp)
          }
          if (jsonEntry.containsKey("DstPort")) {
            val dstPort = jsonEntry.getString("DstPort")
            tc.setDstPort(dstPort)
          } else {
            val dstPort = ""
            tc.setDstPort(dstPort)
          }
          if (jsonEntry.containsKey("SrcPort")) {
            val srcPort = jsonEntry.getString("SrcPort")
            tc.setSrcPort(srcPort)
          } else {
            val srcPort = ""
            tc.setSrcPort(srcPort)
          }
          tc.setAvgRtt(AvgRtt)
          tc.setLossRatio(LossRatio)
          tc.setPosAvgSd(PosAvgSD)
          tc.setNegAvgSd(NegAvgSD)
          tc.setDstIp(dstIp)
          returnList.add(tc)
        }
        case _ =>
      }
      returnList
    })
    nqaDataStream
  }

}

/**
 * Entry point: one shared instance runs the job with the command-line arguments, whose first
 * element is the properties-file path.
 */
object NqaStreamAnalysis extends Serializable {
  private val app = new NqaStreamAnalysis("NaqStreamAnalysis")

  def main(args: Array[String]): Unit = {
    app.run(args)
  }
}
