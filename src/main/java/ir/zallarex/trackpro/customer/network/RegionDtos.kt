package ir.zallarex.trackpro.customer.network

data class ProvinceDto(
    val id: String,
    val name: String,
)

data class CityDto(
    val id: String? = null,
    val name: String,
)
