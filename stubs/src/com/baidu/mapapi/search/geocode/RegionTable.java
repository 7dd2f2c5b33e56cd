/* Part of the Baidu geocoder stand-in (a server), written for this app: the small region table
 * that reverse geocoding and the location stand-in resolve a point against (nearest entry). */
package com.baidu.mapapi.search.geocode;

public class RegionTable {

	public static class Region {
		public final String province;
		public final String city;
		public final String district;
		public final double latitude;
		public final double longitude;

		Region(String province, String city, String district, double latitude, double longitude) {
			this.province = province;
			this.city = city;
			this.district = district;
			this.latitude = latitude;
			this.longitude = longitude;
		}

		public String getAddress() {
			return province.equals(city) ? city + district : province + city + district;
		}
	}

	private static final Region[] REGIONS = {
			new Region("北京市", "北京市", "东城区", 39.934, 116.422),
			new Region("天津市", "天津市", "和平区", 39.123, 117.222),
			new Region("上海市", "上海市", "黄浦区", 31.237, 121.491),
			new Region("重庆市", "重庆市", "渝中区", 29.557, 106.574),
			new Region("广东省", "广州市", "天河区", 23.130, 113.368),
			new Region("广东省", "广州市", "海珠区", 23.089, 113.325),
			new Region("广东省", "深圳市", "福田区", 22.547, 114.062),
			new Region("浙江省", "杭州市", "西湖区", 30.266, 120.137),
			new Region("江苏省", "南京市", "玄武区", 32.054, 118.804),
			new Region("四川省", "成都市", "锦江区", 30.663, 104.086),
			new Region("湖北省", "武汉市", "江汉区", 30.607, 114.277),
			new Region("陕西省", "西安市", "雁塔区", 34.220, 108.954),
			new Region("福建省", "厦门市", "思明区", 24.451, 118.088),
			new Region("湖南省", "长沙市", "岳麓区", 28.236, 112.938),
			new Region("山东省", "青岛市", "市南区", 36.072, 120.390) };

	/**
	 * Any point, even one far outside China, resolves to one of the fifteen fixed districts.
	 * Baidu's reverse geocoding instead asks Baidu's server for the real address.
	 */
	public static Region nearest(double latitude, double longitude) {
		Region best = null;
		double bestD = Double.MAX_VALUE;
		double cos = Math.cos(Math.toRadians(latitude));
		for (Region r : REGIONS) {
			double dLat = r.latitude - latitude;
			double dLng = (r.longitude - longitude) * cos;
			double d = dLat * dLat + dLng * dLng;
			if (d < bestD) {
				bestD = d;
				best = r;
			}
		}
		return best;
	}
}
